/*
 * Asks the taxi server for a route and a fare in two chained JSON POSTs and reports the results
 * through OnCalculateCostListener. The constructor sends set_route with the order's points. Its
 * success callback keeps the reply in routeAnswer and Distance and stores the route id in the
 * TaxiService singleton, then sends get_price, which reads that id back. The get_price reply is
 * parsed on the UI thread, and cost, route points, bonus limits, discount, price proposal and trip
 * duration go to the listener, ending with onSuccess. onParse handles a flatter pre_calculation
 * reply on the base class's query path, and onError marks the query as timed out.
 */
package org.ta.easy.queries.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.utils.net.OkAsyncQuery;

public class CalculateRoad extends OkAsyncQuery {
    /**
     * Set only by onError. Both parsers then report HTTP_TIMEOUT instead of parsing, so a reply
     * that arrives after an I/O failure is not treated as a result.
     */
    private boolean mTimeOut = false;
    private final OnCalculateCostListener mListener;
    int api = 0;

    /**
     * Route length, written by the set_route callback and read by the get_price callback. It holds
     * the server's distance divided by 1000 as text, for example "12500" becomes "12.5". It is "0"
     * when the distance is missing or not numeric.
     */
    private String Distance = "0";

    /**
     * The set_route reply, kept between the two callbacks because the fare step takes the duration
     * and the route points from it rather than from the get_price reply.
     */
    JSONObject routeAnswer = null;

    /**
     * All the work starts here and nothing waits for the requests; results arrive only through
     * listener. ctx must be an Activity, since the fare callback casts it to one to reach the UI
     * thread.
     */
    public CalculateRoad(final Context ctx, Options params, final OnCalculateCostListener listener) {
        mListener = listener;

        // Kept as 1 or 0 here and turned back into a boolean for the use_bonuses field of
        // get_price.
        int usesBonuses = params.getOrder().isUseBonus() ? 1 : 0;

        // Fallback tariff: the first tariff's car type when the service lists any, otherwise an
        // empty string.
        String carType = "";
        List<TaxiServiceTariffs.Tariff> tariffList = params.getService().getTariffsList();
        if (tariffList.size() > 0) {
            carType = tariffList.get(0).getCarType();
        }
        // The order's own tariff wins when it is set and non-empty. It is copied into a final
        // local so the nested callback can capture it.
        String tariffCar = params.getOrder().getTariffCar() != null && !params.getOrder().getTariffCar().isEmpty() ?
                params.getOrder().getTariffCar() : carType;
        final String finalTariff = tariffCar;

        // Converts the order's road points to LatLng, and their count is recorded on the
        // TaxiService singleton before the request goes out.
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < params.getOrder().getRoad().size(); i++) {
            latLngs.add(new LatLng(params.getOrder().getRoad().get(i).getLatitude(), params.getOrder().getRoad().get(i).getLongitude()));
        }
        TaxiService.getInstance().setSizeId_route(latLngs.size());

        JSONArray jsonArray = new JSONArray();


        JSONObject mainObject = new JSONObject();

        // Each point becomes a {lat, lng} object. The phone and code from the Customer singleton
        // go with every request. A JSONException is only printed, so the request is still sent
        // with whatever fields were added before it.
        try {
            for (int i = 0; i < latLngs.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", latLngs.get(i).latitude);
                jsonObject.put("lng", latLngs.get(i).longitude);
                jsonArray.put(jsonObject);
            }
            mainObject.put("command", "set_route");
            mainObject.put("id_taxi", TaxiService.getInstance().getId());
            mainObject.put("phone", Customer.getInstance().getPhone());
            mainObject.put("code", Customer.getInstance().getCode());
            mainObject.put("points", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(String.format("https://%s/taxi/client_app/get_taxi_light.php", TaxiService.getInstance().getIp()));

        // The exact set_route body is also kept on TaxiService.
        TaxiService.getInstance().setPostJson(mainObject.toString());

        OkAsyncPost asyncPost = new OkAsyncPost(url);
        asyncPost.addHeader("Content-Type", "application/json");
        asyncPost.addBodyString(mainObject.toString());


        // First stage: only a successful set_route reply leads on to the get_price request.
        asyncPost.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);


                    // set_route is read as an object and reparsed from its text into routeAnswer.
                    // A missing set_route or id throws JSONException, which ends in SERVER_ERROR
                    // with no price request.
                    routeAnswer = new JSONObject(String.valueOf(jsonObject.getJSONObject("set_route")));
                    try {
                        // A missing or non-numeric distance is caught by the broad catch below and
                        // becomes "0" instead of aborting the chain.
                        Distance = String.valueOf(Double.parseDouble(routeAnswer.getString("distance")) / 1000);

                    }
                    catch (Exception e){

                        Distance = String.valueOf(0);
                    }
                    // The route id goes to TaxiService, and the price body reads it back below, so
                    // this must come before that body is built.
                    TaxiService.getInstance().setId_route(routeAnswer.getString("id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onError(ServerFails.SERVER_ERROR);
                    }
                    return; // no route: no price to ask for
                }

                String finalUrl = String.format("https://%s/taxi/client_app/get_taxi_light.php", TaxiService.getInstance().getIp());


                // Second-stage body: the same credentials plus the route id, payment type, tariff,
                // extra options and an optional pre-order time.
                JSONObject mainObject = new JSONObject();

                try {
                    mainObject.put("command", "get_price");
                    mainObject.put("id_taxi", TaxiService.getInstance().getId());
                    mainObject.put("phone", Customer.getInstance().getPhone());
                    mainObject.put("code", Customer.getInstance().getCode());
                    mainObject.put("id_route", TaxiService.getInstance().getId_route());

                    // Maps CASH to 0, CASHLESS to 1 and PAY_CARD to 2; any other payment type is
                    // sent as 0.
                    switch (params.getOrder().getPaymentType()) {
                        case CASH:
                            mainObject.put("pay_type", 0);

                            break;
                        case CASHLESS:
                            mainObject.put("pay_type", 1);

                            break;
                        case PAY_CARD:
                            mainObject.put("pay_type", 2);

                            break;
                        default:
                            mainObject.put("pay_type", 0);

                            break;
                    }


                    mainObject.put("tariff", finalTariff);
                    mainObject.put("use_bonuses", usesBonuses != 0);

                    // Extra tariff options are sent as an array of integers in list order. An
                    // empty list still sends an empty array.
                    JSONArray tariffAdditional = new JSONArray();
                    for (Integer integer : params.getOrder().getTariffAdditional()) {
                        tariffAdditional.put(integer);
                    }

                    mainObject.put("tariff_add", tariffAdditional);
                    // advanced is present only for pre-orders and carries the text of the
                    // pre-order time.
                    if (params.getOrder().getPreOrderTime().isPreOrder()) {
                        mainObject.put("advanced", params.getOrder().getPreOrderTime().toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String factUrl = String.format(finalUrl);

                OkAsyncPost asyncPost = new OkAsyncPost(factUrl);
                asyncPost.addHeader("Content-Type", "application/json");
                asyncPost.addBodyString(mainObject.toString());



                // The fare reply is parsed on the UI thread through the Activity, so listener
                // methods may touch views. The failure callbacks below call the listener without
                // that switch.
                asyncPost.doRequest(new OkAsyncPost.CustomCallback() {
                    @Override
                    public void onSucess(String result) {
                        ((Activity) ctx).runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null body or an earlier onError becomes HTTP_TIMEOUT, and
                                // nothing else is reported.
                                if (mTimeOut || result == null) {
                                    if (mListener != null) {
                                        mListener.onError(ServerFails.HTTP_TIMEOUT);
                                    }
                                    return;
                                }

                                try {
                                    Order order = new Order();
                                    JSONObject jsonObject;
                                    jsonObject = new JSONObject(result);
                                    JSONObject calculation = jsonObject.getJSONObject("get_price");
                                    // price defaults to 0, which fires onCostError. onCostError
                                    // and onDistanceError only warn: parsing goes on to onSuccess.
                                    double cost = calculation.optDouble("price", 0);
                                    String distance = Distance;
                                    // -1.0 means the reply had no discount object.
                                    double discountValue = -1.0;
                                    boolean discountProc = false;

                                    if (cost == 0.0) {
                                        if (mListener != null) {
                                            mListener.onCostError();
                                        }
                                    }
                                    if (distance.equals("null") || distance.equals("")) {
                                        if (mListener != null) {
                                            mListener.onDistanceError();
                                        }
                                    }

                                    boolean hasDuration;
                                    long minutes;
                                    long hours;
                                    int days;
                                    // The duration comes from the set_route reply, in seconds, and
                                    // is split only when a listener exists. Otherwise every part
                                    // stays 0 and hasDuration stays false.
                                    if (routeAnswer.has("duration") && mListener != null) {
                                        long duration = routeAnswer.optLong("duration", 0);
                                        hasDuration = duration > 0L;
                                        minutes = 0;
                                        hours = 0L;
                                        days = 0;
                                        if (hasDuration) {
                                            // Example: 90061 s gives days 1, and toHours gives 25,
                                            // so hours is 25 - 24 = 1.
                                            days = (int) TimeUnit.SECONDS.toDays(duration);
                                            // hours left over after whole days
                                            hours = TimeUnit.SECONDS.toHours(duration) - days * 24L;
                                            // Minutes are the remainder within the current hour:
                                            // for 90061 s, toMinutes gives 1501, so minutes is
                                            // 1501 - 25 * 60 = 1. Seconds are dropped.
                                            minutes = TimeUnit.SECONDS.toMinutes(duration) - (TimeUnit.SECONDS.toHours(duration) * 60);
                                        }
                                    } else {
                                        hasDuration = false;
                                        minutes = 0;
                                        hours = 0L;
                                        days = 0;
                                    }


                                    order.setDistance(distance);
                                    order.setCost(cost);


                                    // The route array also comes from set_route. Each point is an
                                    // object whose lat and lng text is parsed as a double. A
                                    // missing route key throws and ends in SERVER_ERROR.
                                    JSONArray jsonArray = routeAnswer.getJSONArray("route");
                                    Log.i(TAG, "ROUTE ARR " + jsonArray);
                                    ArrayList<LatLng> routeList = new ArrayList<>();
                                    String lat
                                            = "";
                                    String lng = "";
                                    // An empty array fires onRouteError, and onRouteListUpdate
                                    // still follows with the empty list.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject innerObj = jsonArray.getJSONObject(i);
                                            lat = innerObj.optString("lat");
                                            lng = innerObj.optString("lng");
                                            routeList.add(new LatLng(Double.parseDouble(lat),
                                                    Double.parseDouble(lng)));
                                        }
                                    } else {
                                        if (mListener != null) {
                                            mListener.onRouteError();
                                        }
                                    }

                                    if (mListener != null) {
                                        mListener.onRouteListUpdate(routeList);
                                    }


                                    // bonus is read as text and reparsed, so it may arrive as a
                                    // nested object or as a string holding JSON. A missing bonus
                                    // throws and yields SERVER_ERROR after the route has already
                                    // been delivered.
                                    JSONObject bonus = new JSONObject(calculation.getString("bonus"));

                                    // use and all default to 0. The min and max limits stay 0
                                    // unless a limit object carries them.
                                    double bonusSum = bonus.optDouble("use", 0);
                                    double bonusAll = bonus.optDouble("all", 0);
                                    int bonusMinSum = 0;
                                    int bonusMaxSum = 0;
                                    if (bonus.has("limit")) {
                                        JSONObject bonusLimit = bonus.getJSONObject("limit");
                                        if (bonusLimit.has("min")) {
                                            bonusMinSum = bonusLimit.getInt("min");
                                        }
                                        if (bonusLimit.has("max")) {
                                            bonusMaxSum = bonusLimit.getInt("max");
                                        }
                                    }
                                    if (mListener != null)
                                        mListener.onBonus(bonusMinSum, bonusAll, bonusMaxSum, bonusSum);


                                    // Discount type 1 marks the value as a percentage; any other
                                    // type leaves discountProc false. The value is read as an int.
                                    if (calculation.has("discount")) {
                                        JSONObject discount = calculation.getJSONObject("discount");
                                        int discountType = discount.getInt("type");
                                        discountProc = discountType == 1;
                                        discountValue = discount.getInt("value");
                                    }

                                    // onProposePrice fires only when propose_price exists. Its
                                    // limits sit in a nested limit object here, and the parsed
                                    // cost is passed as the default price.
                                    if (calculation.has("propose_price")) {
                                        JSONObject proposePrice = calculation.getJSONObject("propose_price");
                                        boolean isPropose = proposePrice.optBoolean("enabled", false);
                                        double step = proposePrice.optDouble("step", 0);
                                        double minLimit = 0;
                                        double maxLimit = 0;
                                        if (proposePrice.has("limit")) {
                                            JSONObject priceLimit = proposePrice.getJSONObject("limit");
                                            minLimit = priceLimit.optDouble("min", 0);
                                            maxLimit = priceLimit.optDouble("max", 0);
                                        }
                                        if (mListener != null)
                                            mListener.onProposePrice(isPropose, minLimit, maxLimit, cost, step);
                                    }

                                    // onSuccess is the last call on the success path, after the
                                    // route, bonus and proposal callbacks.
                                    if (mListener != null)
                                        mListener.onSuccess(order, discountValue, discountProc, hasDuration, days, hours, minutes);
                                } catch (JSONException e) {
                                    // Any JSON error after the timeout check replaces onSuccess
                                    // with SERVER_ERROR. Listener calls already made are not
                                    // undone.
                                    if (mListener != null) {
                                        mListener.onError(ServerFails.SERVER_ERROR);
                                    }
                                }
                            }


                        }));
                    }

                    @Override
                    public void onFailure(String s) {
                        if (mListener != null) {
                            mListener.onError(ServerFails.SERVER_ERROR);
                        }
                    }
                });


            }

            // A failed set_route request reports SERVER_ERROR, and no price request is made.
            @Override
            public void onFailure(String s) {
                if (mListener != null) {
                    mListener.onError(ServerFails.SERVER_ERROR);
                }
            }
        });

    }

    /**
     * Parses a pre_calculation reply and makes the same sequence of listener calls as the
     * get_price branch. Here cost comes from sum, distance and duration come from the same object,
     * and route points are "lat,lng" strings.
     */
    @Override
    protected void onParse(ResponseBody response, String data, String url, int hash) {



        if (mTimeOut || data == null) {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
            return; // result timeout
        }

        Log.e(TAG, data);


        try {
            Order order = new Order();
            JSONObject jsonObject;
            jsonObject = new JSONObject(data);
            JSONObject calculation = jsonObject.getJSONObject("pre_calculation");
            double cost = calculation.optDouble("sum", 0);
            // Unlike the chained path, the distance is taken as sent. It may be the text null or
            // empty, which fires onDistanceError.
            String distance = calculation.getString("distance");
            double discountValue = -1.0;
            boolean discountProc = false;

            if (cost == 0.0) {
                if (mListener != null) {
                    mListener.onCostError();
                }
            }
            if (distance.equals("null") || distance.equals("")) {
                if (mListener != null) {
                    mListener.onDistanceError();
                }
            }

            boolean hasDuration;
            long minutes;
            long hours;
            int days;
            // Same split as in the chained path: 3700 s gives days 0, hours 1 and minutes 61 - 60
            // = 1.
            if(calculation.has("duration") && mListener != null) {
                long duration = calculation.optLong("duration", 0);
                hasDuration = duration > 0;
                minutes = 0;
                hours = 0;
                days = 0;
                if (hasDuration) {
                    days = (int) TimeUnit.SECONDS.toDays(duration);
                    // hours left over after whole days
                    hours = TimeUnit.SECONDS.toHours(duration) - days * 24L;
                    minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.SECONDS.toHours(duration) * 60;
                }
            } else {
                hasDuration = false;
                minutes = 0;
                hours = 0;
                days = 0;
            }

            order.setDistance(distance);
            order.setCost(cost);

            JSONArray jsonArray = calculation.getJSONArray("route");
            Log.i(TAG, "ROUTE ARR "+jsonArray);
            ArrayList<LatLng> routeList = new ArrayList<>();
            if(jsonArray != null && jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++){
                    Log.i(TAG, "ROUTE: "+jsonArray.getString(i));
                    // Each entry is split on the comma with latitude first, so "55.7,37.6" becomes
                    // LatLng(55.7, 37.6).
                    routeList.add(new LatLng(Double.parseDouble(jsonArray.getString(i).split(",")[0]),
                            Double.parseDouble(jsonArray.getString(i).split(",")[1])));
                }
            } else {
                if (mListener != null) {
                    mListener.onRouteError();
                }
            }

            if (mListener != null) {
                mListener.onRouteListUpdate(routeList);
            }

            // Bonus fields are flat here (bonus_sum, bonus_all), with the limits under
            // bonus_limits as min_sum and max_sum, each defaulting to 0.
            double bonusSum = calculation.optDouble("bonus_sum", 0);
            double bonusAll = calculation.optDouble("bonus_all", 0);
            int bonusMinSum = 0;
            int bonusMaxSum = 0;
            if(calculation.has("bonus_limits")){
                JSONObject bonusLimits = calculation.getJSONObject("bonus_limits");
                if(bonusLimits.has("min_sum")){
                    bonusMinSum = bonusLimits.getInt("min_sum");
                }
                if(bonusLimits.has("max_sum")){
                    bonusMaxSum = bonusLimits.getInt("max_sum");
                }
            }
            if (mListener != null)
                mListener.onBonus(bonusMinSum, bonusAll, bonusMaxSum, bonusSum);

            if(calculation.has("discount")){
                JSONObject discount = calculation.getJSONObject("discount");
                int discountType = discount.getInt("type");
                discountProc = discountType == 1;
                discountValue = discount.getInt("value");
            }

            if(calculation.has("propose_price")){
                JSONObject proposePrice = calculation.getJSONObject("propose_price");
                boolean isPropose = proposePrice.optBoolean("enabled", false);
                double step = proposePrice.optDouble("step", 0);
                // Proposal limits are flat min_limit and max_limit keys rather than a nested limit
                // object.
                double minLimit = proposePrice.optDouble("min_limit", 0);
                double maxLimit = proposePrice.optDouble("max_limit", 0);
                if (mListener != null)
                    mListener.onProposePrice(isPropose, minLimit, maxLimit, cost, step);
            }

           if (mListener != null)
                mListener.onSuccess(order, discountValue, discountProc, hasDuration, days, hours, minutes);
        } catch (JSONException e) {
            if (mListener != null) {
                mListener.onError(ServerFails.SERVER_ERROR);
            }
        }
    }

    /**
     * Called by the base class on an I/O failure. It reports SERVER_ERROR now and sets mTimeOut,
     * so a later parse reports HTTP_TIMEOUT.
     */
    @Override
    public void onError(IOException e, int hash) {
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    /**
     * Callbacks for one calculation. On success they come in this order: optional onCostError and
     * onDistanceError, optional onRouteError, onRouteListUpdate, onBonus, optional onProposePrice,
     * then onSuccess. onError can arrive instead of onSuccess after some of these.
     */
    public interface OnCalculateCostListener {
        /**
         * discount is -1.0 when none was sent, and isProcent is true only for discount type 1.
         * days, hours and minutes are non-zero only when hasDuration is true.
         */
        void onSuccess(Order order, double discount, boolean isProcent, boolean hasDuration,
                       int days, long hours, long minutes);
        void onError(ServerFails reason);
        void onCostError();
        void onDistanceError();
        /**
         * Both parsers pass the min limit, the total, the max limit and then the amount to use,
         * each 0 when the reply omits it.
         */
        void onBonus(double bonusMinSum, double bonusAll, double maxBonusSum, double bonusSum);
        void onProposePrice(boolean isPropose, double minLimit, double maxLimit, double defaultPrice, double step);
        void onRouteListUpdate(ArrayList<LatLng> forecastPointList);
        void onRouteError();
    }
}
