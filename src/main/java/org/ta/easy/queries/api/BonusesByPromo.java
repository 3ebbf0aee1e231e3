/*
 * Registers a promo code for the customer and reports the server's verdict. The constructor sends
 * the code with the credentials from Options. onParse reports success or failure text and,
 * separately, any message field, so one reply can trigger two callbacks.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class BonusesByPromo extends OkAsyncQuery {

    private final OnPromoTaskListener mListener;
    private boolean mTimeOut = false;

    /**
     * конструктор класса
     */
    public BonusesByPromo(Options options, String promo, OnPromoTaskListener listener) {
        mListener = listener;

        Uri uri = options.getService().getServiceUri()
                .appendQueryParameter("command", "register_promo")
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("promo", promo)
                .build();
        getQuery(uri);
    }

    /**
     * @param response response from server
     */
    @Override
    protected void onParse(ResponseBody body, String response, String controllerId, int taskType) {

        if (mTimeOut || response == null) {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
                return;
            }
            return;
        }
        try {
            JSONObject jOb = new JSONObject(response);


            // promo_succsess is checked first, so if both it and promo_fail are present, only the
            // success is reported.
            if (!jOb.isNull("promo_succsess")) {//промо код активирован
                if (mListener != null) {
                    mListener.onSuccess(jOb.getString("promo_succsess"));
                }
            } else if (!jOb.isNull("promo_fail")) {
                if (mListener != null) {
                    mListener.onFailed(jOb.getString("promo_fail"));
                }
            }
            // Checked independently of the result above, so a message can follow onSuccess or
            // onFailed, or come alone.
            if (!jOb.isNull("message")) {
                if (mListener != null) {
                    mListener.onKostyle(jOb.getString("message"));
                }
            }
        } catch (JSONException e) {
            if (mListener != null) {
                mListener.onError(ServerFails.SERVER_ERROR);
            }
        }
    }

    @Override
    public void onError(IOException e, int type) {
        // Network failures are reported here as HTTP_TIMEOUT, the same fail type as a null reply.
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.HTTP_TIMEOUT);
        }
    }

    public interface OnPromoTaskListener {

        void onSuccess(String message);

        void onFailed(String reason);

        void onKostyle(String reason);

        void onError(ServerFails failType);

    }

}
