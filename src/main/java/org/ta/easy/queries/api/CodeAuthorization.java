/*
 * Requests a login code. The constructor builds a register_phone GET from a Message that bundles
 * the service, the phone and the delivery choice, and onParse routes the answer to a listener
 * callback. Status 1 means success, a non-empty message goes to onServerException, and otherwise
 * the error number is mapped through ServerFails. Malformed answers and network failures also
 * reach onError, so each answer or failure produces one callback when a listener is set.
 */
package org.ta.easy.queries.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// Command "register_phone": asks the service to send the code by SMS or by a call (call=1)
public class CodeAuthorization extends OkAsyncQuery {
    private final OnGetSMSTaskListener mListener;
    private final String mPhone;

    /**
     * Bundles the request inputs; its fields are private but are read by the outer constructor.
     */
    public static class Message {
        private final TaxiService mService;
        private final String mPhone;
        private final boolean mByCall;

        public Message(TaxiService service, String phone, boolean byCall) {
            mService = service;
            mPhone = phone;
            mByCall = byCall;
        }
    }

    public interface OnGetSMSTaskListener {
        void onSuccess(String phone, String code);
        void onServerException(String message);
        void onError(ServerFails fail);
    }

    public CodeAuthorization(Message message, OnGetSMSTaskListener listener) {
        mListener = listener;
        mPhone = message.mPhone;
        // A null token is sent as an empty parameter; any other token is trimmed first.
        String token = message.mService.get_UserResponseToken();
        getQuery(message.mService.getServiceUri()
                .appendQueryParameter("command", "register_phone")
                .appendQueryParameter("id_taxi", String.valueOf(message.mService.getId()))
                .appendQueryParameter("phone", mPhone)
                .appendQueryParameter("call", message.mByCall ? "1" : "0")
                .appendQueryParameter("token", token == null ? "" : token.trim())
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        if (mListener == null) return;
        try {
            JSONObject answer = new JSONObject(response).getJSONObject("register_phone");
            if (answer.optInt("status", -1) == 1) {
                // Falls back to the phone that was sent when the answer omits it, and to an empty
                // code.
                mListener.onSuccess(answer.optString("phone", mPhone), answer.optString("code", ""));
            } else if (!answer.optString("message", "").isEmpty()) {
                // The message was already checked as non-empty, so getString here doesn't throw
                // for a missing key.
                mListener.onServerException(answer.getString("message"));
            } else {
                // With no "error" key, 3 is passed to ServerFails.getWhichOne.
                mListener.onError(ServerFails.getWhichOne(answer.optInt("error", 3)));
            }
        } catch (JSONException e) {
            // An answer that isn't JSON or lacks "register_phone" is reported as SERVER_ERROR.
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        // Every IOException is reported as HTTP_TIMEOUT, whatever its cause or code.
        if (mListener != null) mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
