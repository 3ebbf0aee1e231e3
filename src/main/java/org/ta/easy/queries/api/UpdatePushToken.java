/*
 * Registers the client's push token with the taxi service through the set_push_token command. It
 * has no listener, so the caller learns nothing about the outcome.
 */
package org.ta.easy.queries.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.OkAsyncQuery;

public class UpdatePushToken extends OkAsyncQuery {

    /**
     * Set by onError. onParse checks it only together with a null response and does nothing in
     * either case.
     */
    private boolean mTimeOut = false;

    public UpdatePushToken(Options params, String pushToken) {
        getQuery((params.getService().getServiceUri())
                .appendQueryParameter("command", "set_push_token")
                .appendQueryParameter("id_taxi", String.valueOf(params.getService().getId()))
                .appendQueryParameter("phone", params.getClient().getPhone())
                .appendQueryParameter("code", params.getClient().getCode())
                .appendQueryParameter("a_push_token", pushToken)
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String ext, int code) {
        if (mTimeOut || response == null) {
            return;
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mTimeOut = true;
    }
}
