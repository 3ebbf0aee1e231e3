/*
 * Gson model for a favorites response: the list under "get_favorite_addresses" and the "api"
 * string. The list starts as null, so a response without that key gives null from the getter, not
 * an empty list.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Favorites {

    @SerializedName("get_favorite_addresses")
    @Expose
    private List<GetFavoriteAddress2> getFavoriteAddresses = null;
    @SerializedName("api")
    @Expose
    private String api;

    public List<GetFavoriteAddress2> getGetFavoriteAddresses() {
        return getFavoriteAddresses;
    }

    public void setGetFavoriteAddresses(List<GetFavoriteAddress2> getFavoriteAddresses) {
        this.getFavoriteAddresses = getFavoriteAddresses;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

}
