/*
 * Gson model for a decode response: the "map_autocomplete_decode" object becomes an Address and
 * "api" stays a string. @Expose lets these fields pass a Gson instance that excludes unannotated
 * fields.
 */
package org.ta.easy.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.fav_adapter.Address;

public class DetailGeoCode {

    @SerializedName("map_autocomplete_decode")
    @Expose
    private Address mapAutocompleteDecode;
    @SerializedName("api")
    @Expose
    private String api;

    public Address getMapAutocompleteDecode() {
        return mapAutocompleteDecode;
    }

    public void setMapAutocompleteDecode(Address mapAutocompleteDecode) {
        this.mapAutocompleteDecode = mapAutocompleteDecode;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

}
