/*
 * Verifies a login code with the taxi server and, on success, builds a Customer carrying the
 * phone, code and access token. The constructor sends a check_code GET through the OkAsyncQuery
 * base. onParse turns the reply into exactly one listener call, and onError marks the query as
 * timed out.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class CheckCode extends OkAsyncQuery {
    private boolean mTimeOut = false;
    private final OnCheckCodeTaskListener mListener;
    private String mPhone = "";
    private String mCode = "";

    /**
     * The phone comes from the client in params, not from the Customer singleton. The phone and
     * the code are both kept for the Customer built on success.
     */
    public CheckCode(Options params, String code, final OnCheckCodeTaskListener listener) {
        mListener = listener;
        mPhone = params.getClient().getPhone();
        mCode = code;
        Uri query = params.getService().getServiceUri()
                .appendQueryParameter("command", "check_code")
                .appendQueryParameter("id_taxi", String.valueOf(params.getService().getId()))
                .appendQueryParameter("phone", mPhone)
                .appendQueryParameter("code", mCode)
                .build();
        getQuery(query);
    }

    @Override
    protected void onParse(ResponseBody response, String data, String url, int hash) {
        if (mTimeOut || data == null) {
            if(mListener != null){
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
            return; // result timeout
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing or null check_code object is reported as SERVER_ERROR.
            if(jsonObject.has("check_code") && !jsonObject.isNull("check_code")){
                JSONObject checkCode = jsonObject.getJSONObject("check_code");
                int error = checkCode.optInt("error", 0);
                // Accepted only when status (default 1) equals 1 and error (default 0) equals 0,
                // so a reply with neither key counts as success.
                boolean status = checkCode.optInt("status", 1) == 1 && error == 0;
                if(status){
                    if(checkCode.has("user_info") && !checkCode.isNull("user_info")){
                        JSONObject userInfo = checkCode.getJSONObject("user_info");
                        // The token is read from check_code, not from user_info, and is an empty
                        // string when absent.
                        String token = checkCode.optString("access_token");
                        Customer customer = new Customer(userInfo);
                        customer.setPhone(mPhone);
                        customer.setCode(mCode);
                        customer.setToken(token);
                        if(mListener != null)
                            mListener.onSuccess(customer);
                    } else {
                        // An accepted code without user_info reports ServerFails.NONE instead of a
                        // Customer.
                        if(mListener != null){
                            mListener.onError(ServerFails.NONE);
                        }
                    }
                } else {
                    // A rejected code passes on the server's error number, which is 0 when only
                    // status was not 1.
                    if(mListener != null)
                        mListener.onServerError(error);
                }
            } else if(mListener != null){
                mListener.onError(ServerFails.SERVER_ERROR);
            }

        } catch (JSONException e) {
            if(mListener != null)
                mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    public void onError(IOException e, int hash) {
        // Sets mTimeOut so a later onParse reports HTTP_TIMEOUT instead of parsing.
        mTimeOut = true;
        if(mListener != null){
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    public interface OnCheckCodeTaskListener {
        void onSuccess(Customer customer);
        void onServerError(int error);
        void onError(ServerFails error);
    }
}
