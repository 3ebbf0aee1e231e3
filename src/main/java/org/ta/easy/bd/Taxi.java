/*
 * Gson model of one taxi service in the service list. Every field is a string filled from a
 * snake_case key and read through its getter.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// One taxi service of the service list
public class Taxi {
    @SerializedName("id_taxi")
    @Expose
    private String idTaxi;

    /**
     * Defaults to an empty string when the key is absent, as do city, country and ipHttp; the
     * other fields stay null then.
     */
    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("city")
    @Expose
    private String city = "";

    @SerializedName("country")
    @Expose
    private String country = "";

    /**
     * The coordinates arrive as strings, so callers must parse lat and lng themselves.
     */
    @SerializedName("lat")
    @Expose
    private String lat;

    @SerializedName("lng")
    @Expose
    private String lng;

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("ip_http")
    @Expose
    private String ipHttp = "";

    /**
     * Currency, user info and phone format are passed through as the server sent them, with no
     * checks.
     */
    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("user_info")
    @Expose
    private String userInfo;

    @SerializedName("phone_format")
    @Expose
    private String phoneFormat;

    public String getIdTaxi() {
        return idTaxi;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIp() {
        return ip;
    }

    public String getIpHttp() {
        return ipHttp;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getPhoneFormat() {
        return phoneFormat;
    }
}
