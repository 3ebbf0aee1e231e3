/*
 * Gson model for a top-addresses response: a list of MapReverseGeocodeV2 under "get_top_addresses"
 * plus an "api" string. The list starts empty, so when the key is absent Gson leaves an empty list
 * here instead of null.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class GetTopAdress {

    @SerializedName("get_top_addresses")
    @Expose
    private List<MapReverseGeocodeV2> getTopAddresses = new ArrayList<>();
    @SerializedName("api")
    @Expose
    private String api;

    public List<MapReverseGeocodeV2> getGetTopAddresses() {
        return getTopAddresses;
    }

    public void setGetTopAddresses(List<MapReverseGeocodeV2> getTopAddresses) {
        this.getTopAddresses = getTopAddresses;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

}
