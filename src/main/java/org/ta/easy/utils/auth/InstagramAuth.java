/*
 * Runs Instagram log-in through InstagramApp. getSignIn starts its web log-in intent with request
 * code 9002, and onActivityResult hands the returned data to InstagramApp. Its listener passes the
 * session's full name, or the failure, on to the OnSocialAuthListener.
 */
package org.ta.easy.utils.auth;

import android.app.Activity;
import android.content.Intent;

import org.taldador.instagram.InstagramApp;
import org.taldador.instagram.Session;

// Instagram log-in through InstagramApp: its web log-in (LoginActivity), then the session to the listener
public class InstagramAuth {
    private static final int REQUEST_CODE = 9002;
    // the brand's Instagram app (placeholders, as the Yandex key in TaxiService)
    private static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    private static final String CALLBACK_URL = "https://brand.example/instagram";
    /**
     * Holds the client data and listener set in the constructor; both sign-in steps go through it.
     */
    private final InstagramApp mApp;

    public InstagramAuth(Activity activity, final OnSocialAuthListener listener) {
        mApp = new InstagramApp(activity, CLIENT_ID, CLIENT_SECRET, CALLBACK_URL);
        mApp.setListener(new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess(Session session) {
                // Only the full name is passed on; the e-mail is always an empty string.
                listener.onSuccess(Social.INSTAGRAM, new Social.User(session.getFullName(), ""));
            }

            @Override
            public void onFail(Exception e) {
                listener.onError(e);
            }
        });
    }

    public void getSignIn(Activity activity) {
        activity.startActivityForResult(mApp.getOpenWebAuth(), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results meant for the other sign-in classes pass
        // through.
        if (requestCode == REQUEST_CODE) mApp.onResult(data);
    }
}
