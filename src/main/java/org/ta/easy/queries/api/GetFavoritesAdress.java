package org.ta.easy.queries.api;

import android.content.Context;

// The client's favourite addresses (home, work and the others)
public class GetFavoritesAdress extends CommandQuery {

    public GetFavoritesAdress(Context context, int idTaxi, String phone, String code, String locale) {
        super("get_favorite_addresses", idTaxi, phone, code, locale);
    }

    public void getAutFav(CustomCallback callback) {
        send(callback);
    }
}
