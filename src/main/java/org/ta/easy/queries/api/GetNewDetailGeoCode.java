package org.ta.easy.queries.api;

import android.content.Context;

// The full address (city, street, house, coordinates) of a found place
public class GetNewDetailGeoCode extends CommandQuery {

    public GetNewDetailGeoCode(Context context, int idTaxi, String phone, String code, String placeId, String sessionToken, String locale) {
        super("map_autocomplete_decode", idTaxi, phone, code, locale);
        param("placeId", placeId).param("sessiontoken", sessionToken);
    }

    public void getAutDetailCompl(CustomCallback callback) {
        send(callback);
    }
}
