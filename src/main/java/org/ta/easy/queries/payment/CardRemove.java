/*
 * Asks the server to remove the service's current default card for the current customer, sending
 * the request as soon as the object is built. On status 1, it resets the locally stored default
 * card to "0" and then notifies the optional listener. Any other status, a malformed answer or an
 * I/O failure reaches the listener only as a ServerFails value.
 */
package org.ta.easy.queries.payment;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// Command "remove_card": removes the client's default card
public class CardRemove extends OkAsyncQuery {
    private final OnCardRemoveListener mListener;

    public interface OnCardRemoveListener {
        void onSuccess();
        void onError(ServerFails fail);
    }

    public CardRemove(OnCardRemoveListener listener) {
        mListener = listener;
        TaxiService service = TaxiService.getInstance();
        getQuery(service.getServiceUri()
                .appendQueryParameter("command", "remove_card")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .appendQueryParameter("card", service.getCard_default())
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        try {
            JSONObject answer = new JSONObject(response).getJSONObject("remove_card");
            if (answer.optInt("status", -1) == 1) {
                // The reset happens before the listener runs, so code in onSuccess already sees no
                // default card.
                TaxiService.getInstance().setCard_default("0");
                if (mListener != null) mListener.onSuccess();
            } else if (mListener != null) {
                // A missing error code defaults to 3, which is SERVER_ERROR.
                mListener.onError(ServerFails.getWhichOne(answer.optInt("error", 3)));
            }
        } catch (JSONException e) {
            if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        if (mListener != null) mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
