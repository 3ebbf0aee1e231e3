/*
 * Mutable Gson model of a geocoded address. Each field has a getter and setter pair, the
 * coordinates sit in a nested Coords, and the object can be filled from JSON or built up by hand.
 */
package org.ta.easy.favaddclass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geocode {

    /**
     * Starts as an empty string, unlike the other strings, which start as null.
     */
    @SerializedName("type")
    @Expose
    private String type = "";
    @SerializedName("home")
    @Expose
    private String home;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("entrance")
    @Expose
    private String entrance;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("placeName")
    @Expose
    private String placeName;
    @SerializedName("idPlacemark")
    @Expose
    private String idPlacemark;
    /**
     * Primitive, so 0 when never set or absent from the JSON.
     */
    @SerializedName("precision")
    @Expose
    private int precision;
    /**
     * Nested object holding lat and lng; null until set.
     */
    @SerializedName("coords")
    @Expose
    private Coords coords;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getIdPlacemark() {
        return idPlacemark;
    }

    public void setIdPlacemark(String idPlacemark) {
        this.idPlacemark = idPlacemark;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public Coords getCoords() {
        return coords;
    }

    /**
     * Stores the given Coords itself, not a copy, so later changes made through that reference
     * show here too.
     */
    public void setCoords(Coords coords) {
        this.coords = coords;
    }

}
