/*
 * Requests the client's saved cards and converts the "get_cards" array into Cards objects with
 * Gson. The request is sent from the constructor, using the Options' service and client. The
 * answer goes to an optional listener, which receives the raw exception on any failure instead of
 * a ServerFails value.
 */
package org.ta.easy.queries.payment.wayforpay;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Cards;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.OkAsyncQuery;

// Command "get_cards": the client's saved cards {"get_cards": [{"card_number": .., "default": bool}]}
public class QueryCards extends OkAsyncQuery {
    private final OnWfpCardsListener mListener;

    public interface OnWfpCardsListener {
        void onSuccess(List<Cards> cards);
        void onError(Exception e);
    }

    public QueryCards(Options options, OnWfpCardsListener listener) {
        mListener = listener;
        getQuery(options.getService().getServiceUri()
                .appendQueryParameter("command", "get_cards")
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        if (mListener == null) return;
        try {
            // The array is turned back into text so that Gson can map it with a generic list type.
            // A missing array throws JSONException.
            String cards = new JSONObject(response).getJSONArray("get_cards").toString();
            mListener.onSuccess(new Gson().<List<Cards>>fromJson(cards, new TypeToken<List<Cards>>() {}.getType()));
        } catch (JSONException | JsonParseException e) {
            mListener.onError(e);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        if (mListener != null) mListener.onError(e);
    }
}
