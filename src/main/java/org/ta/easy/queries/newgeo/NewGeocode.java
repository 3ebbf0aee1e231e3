/*
 * Gson model of the reverse-geocode answer: the address object under "map_reverse_geocode_v2" and
 * the "api" string.
 */
package org.ta.easy.queries.newgeo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewGeocode {

    /**
     * Gson creates this object through its no-argument constructor, so the place id is "" unless
     * the answer supplies one.
     */
    @SerializedName("map_reverse_geocode_v2")
    @Expose
    private MapReverseGeocodeV2 mapReverseGeocodeV2;
    @SerializedName("api")
    @Expose
    private String api;

    public MapReverseGeocodeV2 getMapReverseGeocodeV2() {
        return mapReverseGeocodeV2;
    }

    public void setMapReverseGeocodeV2(MapReverseGeocodeV2 mapReverseGeocodeV2) {
        this.mapReverseGeocodeV2 = mapReverseGeocodeV2;
    }

    public void setApi(String api) {
        this.api = api;
    }

}
