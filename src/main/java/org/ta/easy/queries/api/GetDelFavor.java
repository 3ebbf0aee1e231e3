/*
 * Asks the server to delete the favourite address with the given id. The answer reaches the
 * callback through CommandQuery's success or failure rule.
 */
package org.ta.easy.queries.api;

import android.content.Context;

// Deletes one favourite address by its id
public class GetDelFavor extends CommandQuery {

    public GetDelFavor(Context context, int idTaxi, String phone, String code, String locale, int id) {
        super("del_favorite_addresses", idTaxi, phone, code, locale);
        param("id", id);
    }

    public void Get_Del_In_Line(CustomCallback callback) {
        send(callback);
    }
}
