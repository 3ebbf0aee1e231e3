/*
 * Sends the client's rating of an order's driver as soon as the object is built and reports the
 * server's answer to an optional listener. Evaluate carries the order id, a rate that stays 0
 * unless set and a comment that stays empty unless set. toBlacklist is sent as 1 or 0. The
 * answer's "evaluate_driver" object decides between onSuccess and onError.
 */
package org.ta.easy.queries.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// Command "evaluate_driver": the client's rating of the driver of an order
public class EvaluateDriver extends OkAsyncQuery {
    private final OnEvaluateOrderListener mListener;

    /**
     * Holder of the values the constructor reads. Set them before passing it in, because the URI
     * is built there only once.
     */
    public static class Evaluate {
        private final int mOrderId;
        private String mComment = "";
        private int mRate;

        public Evaluate(int orderId) {
            mOrderId = orderId;
        }

        public void setComment(String comment) {
            mComment = comment;
        }

        public void setRate(int rate) {
            mRate = rate;
        }
    }

    public interface OnEvaluateOrderListener {
        void onSuccess(int rate, int driverId, String rateMessage);
        void onError(ServerFails fail);
    }

    public EvaluateDriver(Options options, Evaluate evaluate, OnEvaluateOrderListener listener, boolean toBlacklist) {
        mListener = listener;
        getQuery(options.getService().getServiceUri()
                .appendQueryParameter("command", "evaluate_driver")
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("id_order", String.valueOf(evaluate.mOrderId))
                .appendQueryParameter("rate", String.valueOf(evaluate.mRate))
                .appendQueryParameter("comment", evaluate.mComment)
                .appendQueryParameter("blacklist", toBlacklist ? "1" : "0")
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        if (mListener == null) return;
        try {
            JSONObject answer = new JSONObject(response).getJSONObject("evaluate_driver");
            // Only status 1 counts as success, and a missing status reads as -1. A missing error
            // code falls back to 3, which maps to SERVER_ERROR.
            if (answer.optInt("status", -1) == 1) {
                mListener.onSuccess(answer.optInt("rate"), answer.optInt("id_driver"), answer.optString("message", ""));
            } else {
                mListener.onError(ServerFails.getWhichOne(answer.optInt("error", 3)));
            }
        } catch (JSONException e) {
            // Also reached when the answer has no "evaluate_driver" object.
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        // Every I/O failure is reported as HTTP_TIMEOUT, whatever the HTTP code is.
        if (mListener != null) mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
