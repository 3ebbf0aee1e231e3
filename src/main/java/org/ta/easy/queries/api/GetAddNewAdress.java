package org.ta.easy.queries.api;

import android.content.Context;

// An address the search did not find, as typed, at a point (0, 0 = no point)
public class GetAddNewAdress extends CommandQuery {

    public GetAddNewAdress(Context context, int idTaxi, String phone, String code, String locale, String text, double lat, double lng) {
        super("undefined_address", idTaxi, phone, code, locale);
        param("text", text).param("lat", lat).param("lng", lng);
    }

    public void getAddNew(CustomCallback callback) {
        send(callback);
    }
}
