// Stand-in for Play services Google Sign-In (GoogleSignInAccount): the account chosen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String displayName, email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
