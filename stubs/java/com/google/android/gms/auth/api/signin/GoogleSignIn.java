// Stand-in for Play services Google Sign-In (GoogleSignIn): the account chooser answers with the account's fields as extras
// ("id", "displayName", "email"); without an id the sign-in failed or was cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) return new Task<>(null, new Exception("Google sign-in was cancelled"));
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("displayName"), data.getStringExtra("email")), null);
    }
}
