/*
 * Gson model for one autocomplete suggestion, built from the JSON keys main, secondary, placeId
 * and geocode. Any key missing from the JSON leaves its field null.
 */
package org.ta.easy.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.ta.easy.favaddclass.Geocode;

public class MapAutocomplete {

    @SerializedName("main")
    @Expose
    private String main;
    @SerializedName("secondary")
    @Expose
    private String secondary;
    /**
     * Identifier of the suggested place; this class only stores it and hands it back through the
     * getter.
     */
    @SerializedName("placeId")
    @Expose
    private String placeId;
    /**
     * May be null; it carries the structured address for the suggestion when the response includes
     * one.
     */
    @SerializedName("geocode")
    @Expose
    private Geocode geocode;

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }


    public Geocode getGeocode() {
        return geocode;
    }

    public void setGeocode(Geocode geocode) {
        this.geocode = geocode;
    }

}
