/*
 * Gson model of one saved favourite address: an int id, a type string and the address itself as a
 * MapReverseGeocodeV2.
 */
package org.ta.easy.fav_adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class GetFavoriteAddress2 {

    /**
     * Primitive, so 0 when the answer has no "id".
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("address")
    @Expose
    private MapReverseGeocodeV2 address;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public MapReverseGeocodeV2 getAddress() {
        return address;
    }

}
