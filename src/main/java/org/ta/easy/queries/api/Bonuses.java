/*
 * Fetches the customer's bonus balance, use limits and history with one request and reports each
 * part through OnBonusBalanceListener. The constructor sends the request with the credentials from
 * Options. onParse then reports either a single error or, in order, balance, limits and history.
 */
package org.ta.easy.queries.api;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Bonus;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class Bonuses extends OkAsyncQuery {

    private final OnBonusBalanceListener mListener;
    /**
     * Set on an IOException so that a later onParse call reports HTTP_TIMEOUT.
     */
    private boolean mTimeOut = false;

    /**
     * конструктор класса
     */
    public Bonuses(Options options, OnBonusBalanceListener listener) {
        mListener = listener;

        String uri = options.getService().getServiceUri()
                .appendQueryParameter("command", "get_bonuses_list")
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("history", "1")
                .build().toString();
        // The URI is passed as a string with a true flag, unlike the Uri overload used by the
        // other queries.
        getQuery(uri, true);
    }

    /**
     * @param response response from server
     */
    @Override
    protected void onParse(ResponseBody body, String response, String controllerId, int taskType) {
        Log.e(TAG, String.valueOf(response));
        if (mTimeOut || response == null) {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
                return;
            }
            return;
        }
        try {
            JSONObject jOb = new JSONObject(response);
            // A non-null bonus_summ_fail ends handling with onError(NONE); no balance, limits or
            // history are reported.
            if (jOb.has("bonus_summ_fail") && !jOb.isNull("bonus_summ_fail")){
                if(mListener != null){
                    mListener.onError(ServerFails.NONE);
                }
            }else{
                double balance = 0;
                if (!jOb.isNull("summ")) {
                    // summ is read as text and parsed. If it is null, balance stays 0 and
                    // onBalance is not called.
                    balance = Double.valueOf(jOb.optString("summ", "0.0"));
                    if (mListener != null) {
                        mListener.onBalance(balance);
                    }
                }
                if (jOb.has("limits")) {
                    JSONObject limits = jOb.getJSONObject("limits");
                    double minSum = limits.optDouble("bonus_use_min_summ", 0.0);
                    double maxSum = limits.optDouble("bonus_use_max_summ", 0.0);
                    int maxType = limits.optInt("bonus_use_max_summ_type", 0);
                    if (mListener != null) {
                        // A maximum equal to the balance is sent as 0.0. With balance 50, a
                        // maximum of 50 becomes 0.0, while a maximum of 80 passes as 80. A max
                        // type of 1 becomes true.
                        mListener.onLimits(minSum, balance == maxSum ? 0.0 : maxSum, maxType == 1);
                    }
                }

                List<Bonus> bonusHistory = new ArrayList<>();
                if (jOb.has("history") && !jOb.isNull("history")) {
                    JSONArray jsHistory = jOb.getJSONArray("history");
                    if (jsHistory.length() > 0) {
                        for (int i = 0; i < jsHistory.length(); i++) {
                            JSONObject jsBonus = jsHistory.getJSONObject(i);
                            // Empty history objects are skipped. onSuccessHistory is called even
                            // when the list ends up empty.
                            if (jsBonus != null && jsBonus.length() > 0) {
                                bonusHistory.add(new Bonus(jsBonus));
                            }
                        }
                    }
                }
                if (mListener != null) {
                    mListener.onSuccessHistory(bonusHistory);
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
        // Network failures are reported as SERVER_ERROR here, while a null reply in onParse gives
        // HTTP_TIMEOUT.
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    public interface OnBonusBalanceListener {

        void onBalance(double bonus_balance);

        void onSuccessHistory(List<Bonus> history);


        void onLimits(double minSumm, double maxSumm, boolean isMaxSily);

        void onError(ServerFails failType);

    }

}
