/*
 * Fetches the taxi service's info block and turns it into a TaxiServiceInfo for an
 * OnServiceInfoListener. The constructor starts the info request through getQuery unless no
 * service is given. onParse builds TaxiServiceInfo with the stored Context and reports it. onError
 * marks mTimeOut so that a later onParse reports a timeout.
 */
package org.ta.easy.queries.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class ServiceInfo extends OkAsyncQuery {

    /**
     * Kept only to pass to the TaxiServiceInfo constructor when the reply arrives.
     */
    Context ctx;

    private boolean mTimeOut = false;
    private final OnServiceInfoListener mListener;

    public ServiceInfo(Context context, TaxiService taxiService, OnServiceInfoListener listener) {
        mListener = listener;
        ctx = context;

        // With no service, onComplete fires synchronously inside the constructor, before the
        // constructor returns, and no request or onSuccess follows.
        if (taxiService == null) {
            if (mListener != null) {
                mListener.onComplete();
            }
            return;
        }

        getQuery((taxiService.getServiceUri())
                .appendQueryParameter("command", "info")
                .appendQueryParameter("id_taxi", String.valueOf(taxiService.getId()))
                .appendQueryParameter("device_type", "-1")
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String ext, int code) {
        if (mTimeOut || response == null) {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
            return;
        }

        try {
            JSONObject jApiResult = new JSONObject(response);
            if (!jApiResult.isNull("info") && jApiResult.has("info")) {
                JSONObject info = jApiResult.getJSONObject("info");
                if (info == null) {
                    if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
                    return;
                }
                TaxiServiceInfo taxiServiceInfo = new TaxiServiceInfo(ctx, info);
                if (mListener != null) {
                    // hidePrivacyPolicy is the inverse of isPrivacyAvailable. onComplete follows
                    // onSuccess only on this path, so no error path calls onComplete.
                    mListener.onSuccess(taxiServiceInfo, !taxiServiceInfo.isPrivacyAvailable());
                    mListener.onComplete();
                }
            } else {
                // A reply without a non-null info key counts as a server error.
                if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
            }
        } catch (JSONException e) {
            if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
            return;
        }

    }

    @Override
    public void onError(IOException e, int code) {
        // Logs the exception message with the HTTP code, then reports SERVER_ERROR rather than
        // HTTP_TIMEOUT.
        Log.e(TAG, e.getMessage() + " " + code);
        mTimeOut = true;
        if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
    }

    public interface OnServiceInfoListener {
        void onComplete();

        void onSuccess(TaxiServiceInfo info, boolean hidePrivacyPolicy);

        void onError(ServerFails error);
    }
}
