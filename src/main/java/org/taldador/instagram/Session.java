/*
 * Holds the result of the login: the constructor takes the token response, setValue adds profile
 * fields from the user lookup, and the getters return empty defaults until those fields are set.
 * info stores username, full name and picture URL in that order, and the getters read indexes 0 to
 * 2.
 */
package org.taldador.instagram;

import android.net.Uri;

import org.json.JSONObject;

public class Session {
    private String token;
    private String id;
    private String[] info;

    Session(JSONObject jsonObj) {
        // Both keys are required; without them token and id stay null, and isEmpty returns true.
        if (jsonObj != null && jsonObj.has("access_token") && jsonObj.has("user")) {
            token = jsonObj.optString("access_token");
            id = jsonObj.optJSONObject("user").optString("id");
        }
    }

    void setValue(JSONObject jsonObj) {
        // A response without a data object leaves info unchanged.
        if (jsonObj.has("data")) {
            jsonObj = jsonObj.optJSONObject("data");
            if (jsonObj != null) {
                String username  = jsonObj.optString("username");
                String profilePicture  = jsonObj.optString("profile_picture");
                String fullName = jsonObj.optString("full_name");
                info = new String[]{username, fullName, profilePicture };

            }
        }
    }

    public String getToken() {
        return token;
    }

    String getId() {
        return id;
    }

    public String getName() {
        return info != null && info.length > 0 ? info[0] : "";
    }

    public String getFullName() {
        return info != null && info.length > 1 ? info[1] :"";
    }
    public Uri getPicture() {
        // An unset picture gives Uri.EMPTY rather than null.
        return info != null && info.length > 2 ? Uri.parse(info[2]).buildUpon().build() : Uri.EMPTY;
    }

    public boolean isEmpty() {
        return getToken() == null;
    }
}
