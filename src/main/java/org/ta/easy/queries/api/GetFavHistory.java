/*
 * Requests the client's top addresses using only the common parameters. The callback gets the raw
 * answer text.
 */
package org.ta.easy.queries.api;

import android.content.Context;

// The client's most used destinations
public class GetFavHistory extends CommandQuery {

    public GetFavHistory(Context context, int idTaxi, String phone, String code, String locale) {
        super("get_top_addresses", idTaxi, phone, code, locale);
    }

    public void getHis(CustomCallback callback) {
        send(callback);
    }
}
