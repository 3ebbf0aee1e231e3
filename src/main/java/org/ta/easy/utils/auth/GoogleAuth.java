/*
 * Runs Google sign-in. getSignIn starts the account chooser with request code 9001.
 * onActivityResult turns the returned intent into an account and sends its display name and e-mail
 * to the listener, or sends the failure to onError.
 */
package org.ta.easy.utils.auth;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

// Google sign-in: the account chooser, then the account to the listener
public class GoogleAuth {
    private static final int REQUEST_CODE = 9001;
    private final Activity mActivity;
    private final OnSocialAuthListener mListener;
    private final GoogleSignInClient mClient;

    public GoogleAuth(Activity activity, OnSocialAuthListener listener) {
        mActivity = activity;
        mListener = listener;
        // requestEmail is what makes account.getEmail() available in the result.
        mClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    public void getSignIn(Activity activity) {
        activity.startActivityForResult(mClient.getSignInIntent(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can forward every result here.
        if (requestCode != REQUEST_CODE) return;
        // The success listener is bound to the activity and is removed when the activity stops;
        // failures run on the main executor.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(mActivity, (GoogleSignInAccount account) -> mListener.onSuccess(Social.GOOGLE,
                        new Social.User(account.getDisplayName(), account.getEmail())))
                .addOnFailureListener(ContextCompat.getMainExecutor(mActivity), mListener::onError);
    }
}
