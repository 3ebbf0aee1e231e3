package org.ta.easy.utils.auth;

// Social sign-in: the networks and the user a network gives
public class Social {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    public static final String INSTAGRAM = "instagram";

    public static class User {
        private final String id, name, email, photo, token;

        public User(String id, String name, String email, String photo, String token) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.photo = photo;
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoto() {
            return photo;
        }

        public String getToken() {
            return token;
        }
    }
}
