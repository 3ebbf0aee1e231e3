package org.ta.easy.utils.auth;

// Social sign-in result; nothing reads its fields (sign-in is not wired, see BaseAuthorizationActivity.initSocialSignIn).
public class Social {

	public static class User {
	}
}
