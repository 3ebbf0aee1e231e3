/*
 * Holds the network names passed to OnSocialAuthListener.onSuccess and the immutable name and
 * e-mail pair that a sign-in yields.
 */
package org.ta.easy.utils.auth;

// Social sign-in: the networks and the user a network gives
public class Social {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String INSTAGRAM = "instagram";

    public static class User {
        /**
         * Either may be an empty string when a network gives no such data.
         */
        private final String name, email;

        public User(String name, String email) {
            this.name = name;
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }
}
