/*
 * Gson envelope for an autocomplete response: the "map_autocomplete" array becomes the
 * MapReverseGeocodeV2 list that the adapter displays.
 */
package org.ta.easy.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class ParserAC {

    /**
     * Stays null when the key is absent, so check it before passing it to the adapter, which calls
     * size() on the list.
     */
    @SerializedName("map_autocomplete")
    @Expose
    private List<MapReverseGeocodeV2> mapAutocomplete = null;
    @SerializedName("api")
    @Expose
    private String api;

    public List<MapReverseGeocodeV2> getMapAutocomplete() {
        return mapAutocomplete;
    }

    public void setMapAutocomplete(List<MapReverseGeocodeV2> mapAutocomplete) {
        this.mapAutocomplete = mapAutocomplete;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

}
