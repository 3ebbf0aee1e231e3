package org.ta.easy.utils.auth;

import android.app.Activity;
import android.content.Intent;

// Not wired: nothing calls BaseAuthorizationActivity.initSocialSignIn, so sign-in does nothing.
public class GoogleAuth {

	public GoogleAuth(Activity activity, OnSocialAuthListener listener) {
	}

	public void getSignIn(Activity activity) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
