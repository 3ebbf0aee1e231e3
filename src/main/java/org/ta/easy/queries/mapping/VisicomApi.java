package org.ta.easy.queries.mapping;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.instances.TaxiService;

// URLs of the map commands (geocoder, search, nearby places) that the taxi server answers with the service's map key
public class VisicomApi {
    private final String mKey;
    private final int mIdTaxi;
    private final String mPhone;
    private final String mCode;

    public VisicomApi(String mapKey, int idTaxi, String phone, String code) {
        mKey = mapKey;
        mIdTaxi = idTaxi;
        mPhone = phone;
        mCode = code;
    }

    // {"map_reverse_geocode_v2": {main, secondary, placeId, geocode}} of a point
    public String getGeoCode(LatLng point) {
        return command("map_reverse_geocode_v2", point).build().toString();
    }

    // {"map_search": [geocode...]} of a text, the nearest to a point first
    public String getAutocomplete(String text, LatLng near) {
        return command("map_search", near).appendQueryParameter("text", text).build().toString();
    }

    // {"map_geocode": geocode} of an incomplete address
    public String getIncomplete(String text, LatLng near) {
        return command("map_geocode", near).appendQueryParameter("text", text).build().toString();
    }

    // {"map_nearest": [geocode...]} around a point
    public String getNearBySearch(LatLng point) {
        return command("map_nearest", point).build().toString();
    }

    private Uri.Builder command(String command, LatLng point) {
        if (point == null) point = new LatLng(0, 0);
        return TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", command)
                .appendQueryParameter("id_taxi", String.valueOf(mIdTaxi))
                .appendQueryParameter("phone", mPhone)
                .appendQueryParameter("code", mCode)
                .appendQueryParameter("key", mKey)
                .appendQueryParameter("lat", String.valueOf(point.latitude))
                .appendQueryParameter("lng", String.valueOf(point.longitude));
    }
}
