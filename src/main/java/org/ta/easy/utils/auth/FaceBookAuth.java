/*
 * Wires Facebook log-in to an OnSocialAuthListener. The constructor registers a callback on the
 * LoginManager singleton, and getSignIn opens the log-in with the "public_profile" and "email"
 * permissions. The host activity must pass its results to onActivityResult so the CallbackManager
 * can deliver them.
 */
package org.ta.easy.utils.auth;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

// Facebook log-in: the SDK's log-in screen, then the listener (the log-in gives no name or e-mail)
public class FaceBookAuth {
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    public FaceBookAuth(Activity activity, final OnSocialAuthListener listener) {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Reports success with an empty name and e-mail; the LoginResult is not read.
                listener.onSuccess(Social.FACEBOOK, new Social.User("", ""));
            }

            // A cancelled log-in reaches the listener neither as success nor as error.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(error);
            }
        });
    }

    public void getSignIn(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
