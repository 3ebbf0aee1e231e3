/*
 * Sends the client's privacy-policy consent, or its withdrawal, to the taxi service and reports
 * the outcome to an OnPolicyAgreeListener. The constructor builds the request URI and starts it
 * through getQuery. onParse later reads the JSON reply. onError handles I/O failures and sets
 * mTimeOut, so a later onParse on the same instance reports a timeout instead of parsing.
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

public class PrivacyPolicyAgree extends OkAsyncQuery {

    /**
     * Set only by onError; once it is true, onParse skips parsing and reports HTTP_TIMEOUT.
     */
    private boolean mTimeOut = false;

    private final OnPolicyAgreeListener mListener;

    public PrivacyPolicyAgree(Options options, boolean agree, OnPolicyAgreeListener listener) {
        mListener = listener;
        // The agree flag picks the command: true sends privacy_policy and false sends
        // clear_privacy, and onParse looks for a reply keyed by that same command name.
        Uri.Builder builder = options.getService().getServiceUri()
                .appendQueryParameter("command", agree ? "privacy_policy" : "clear_privacy")
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode());
        getQuery(builder.build());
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
            JSONObject privacyObj = new JSONObject(response);
            if (privacyObj.has("privacy_policy") && !privacyObj.isNull("privacy_policy")) {
                JSONObject privacyPolicyInfo = privacyObj.optJSONObject("privacy_policy");
                // A missing status counts as success, so {"privacy_policy":{}} calls onComplete,
                // while {"privacy_policy":{"status":0,"error":5}} calls onError with
                // getWhichOne(5).
                if (privacyPolicyInfo.optInt("status", 1) == 1) {
                    if (mListener != null) {
                        mListener.onComplete();
                    }
                } else if (mListener != null) {
                    mListener.onError(ServerFails.getWhichOne(privacyPolicyInfo.optInt("error", 0)));
                }
            }
            // This is checked independently of privacy_policy, so a reply holding both keys can
            // fire two callbacks and a reply holding neither fires none.
            if (privacyObj.has("clear_privacy") && !privacyObj.isNull("clear_privacy")) {
                JSONObject privacyPolicyInfo = privacyObj.optJSONObject("clear_privacy");
                if (privacyPolicyInfo.optInt("status", 1) == 1) {
                    if (mListener != null) {
                        mListener.onComplete();
                    }
                } else if (mListener != null) {
                    mListener.onError(ServerFails.getWhichOne(privacyPolicyInfo.optInt("error", 0)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError(ServerFails.SERVER_ERROR);
            }
        }
    }

    @Override
    public void onError(IOException e, int code) {
        mTimeOut = true;
        // I/O failures report SERVER_ERROR here, while a null response in onParse reports
        // HTTP_TIMEOUT.
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    public interface OnPolicyAgreeListener {
        void onComplete();

        void onError(ServerFails error);
    }
}
