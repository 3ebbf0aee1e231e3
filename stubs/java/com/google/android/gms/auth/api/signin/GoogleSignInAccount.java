// Stand-in for Play services Google Sign-In (GoogleSignInAccount): the account chosen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, displayName, email, photo, idToken;

    GoogleSignInAccount(String id, String displayName, String email, String photo, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photo = photo;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photo == null ? null : Uri.parse(photo);
    }

    public String getIdToken() {
        return idToken;
    }
}
