package org.ta.easy.queries.api;

import android.content.Context;

// Addresses that match a typed text; one session token for the whole search
public class GetNewGeoCode extends CommandQuery {

    public GetNewGeoCode(Context context, int idTaxi, String phone, String code, String text, String sessionToken, String locale) {
        super("map_autocomplete", idTaxi, phone, code, locale);
        param("text", text).param("sessiontoken", sessionToken);
    }

    public void getAutCompl(CustomCallback callback) {
        send(callback);
    }
}
