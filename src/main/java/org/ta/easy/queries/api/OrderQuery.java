/*
 * Sends taxi-order commands to the service and turns each JSON reply into listener callbacks. The
 * long constructor builds a "create_order" JSON body from the order options, the Order and
 * Customer singletons and TaxiService, then POSTs it through OkAsyncPost. Its reply either starts
 * a payment web page, shows an error toast, or reports an order id, with listener calls posted to
 * the Activity's UI thread. The short constructor sends "cancel_order" through the inherited
 * getQuery, whose reply arrives in onParse or onError. Each instance serves one request, so only
 * the listener matching the constructor used is set.
 */
package org.ta.easy.queries.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.utils.net.OkAsyncQuery;

public class OrderQuery extends OkAsyncQuery {
    private OnCreateOrderListener mOrderListener;
    private OnCancelOrderListener mCancelListener;
    /**
     * Set by onError; once true, any later reply is reported as HTTP_TIMEOUT instead of being
     * parsed.
     */
    private boolean mTimeOut = false;

    int api = 0;

    Context ctx = null;


    /**
     * Notified of the create result; onSuccess receives the numeric order id, or 0 when the reply
     * carries an empty id.
     */
    public interface OnCreateOrderListener {
        void onSuccess(int order);
        void onError(ServerFails error);
    }

    public interface OnCancelOrderListener {
        void onSuccess();
        void onError(ServerFails error);
    }

    /**
     * The request is fired from inside the constructor, so the listener must be ready before
     * construction. context must be an Activity, because replies are posted with runOnUiThread and
     * the payment page is opened with startActivityForResult.
     */
    public OrderQuery(final Context context, final Options options, final double tariff, final Order parameter, final boolean is_short, final OnCreateOrderListener listener, Context ctx) {
        this.ctx = ctx;
        mOrderListener = listener;
        String tariff_car = "";
        final List<TaxiServiceTariffs.Tariff> tariffs = options.getService().getTariffsList();
        // The car type defaults to the first tariff of the service, or stays empty if the service
        // has none. It is then replaced by the Order singleton's tariff car whenever that is
        // non-null and non-empty.
        if (tariffs.size() > 0){
            tariff_car = tariffs.get(0).getCarType();
        }
        final boolean use_bonus = options.getOrder().isUseBonus();
        tariff_car = (Order.getInstance().getTariffCar() == null || Order.getInstance().getTariffCar().isEmpty()) ? tariff_car : Order.getInstance().getTariffCar();
        final List<LatLng> latlngs = new ArrayList<>();
        final String url = String.format("https://%s/taxi/client_app/get_taxi_light.php", TaxiService.getInstance().getIp());

        final JSONArray jsonArray = new JSONArray();
        final JSONObject jsonObject = new JSONObject();
        final JSONObject mainJson = new JSONObject();

        // Each route point becomes one "route_details" entry, in route order. A JSONException
        // skips only that point, so later points still go out.
        for (int i = 0; i < options.getOrder().getRoad().size(); i++) {
            final JSONObject coodJson = new JSONObject();
            final JSONObject placeJson = new JSONObject();

            latlngs.add(new LatLng(options.getOrder().getRoad().get(i).getLatitude(),
                            options.getOrder().getRoad().get(i).getLongitude())
            );
                try {
                    coodJson.put("lat", options.getOrder().getRoad().get(i).getLatitude());
                    coodJson.put("lng", options.getOrder().getRoad().get(i).getLongitude());
                    placeJson.put("coords", coodJson);

                    placeJson.put("city", options.getOrder().getRoad().get(i).getCity());
                    placeJson.put("street", options.getOrder().getRoad().get(i).getStreet());

                    String placeName = options.getOrder().getRoad().get(i).get_PlaceName();
                    if (placeName == null){
                        placeName = "";
                    }
                    placeJson.put("placeName", placeName);
                    // If the place name contains the map-point label, the text after its last
                    // occurrence is sent, trimmed, provided it is not empty. For example, "Home"
                    // followed by the label and then " Park" is sent as "Park".
                    if (placeName != null && placeName.lastIndexOf(context.getString(R.string.map_point)) != -1){
                        placeName = placeName.substring(placeName.lastIndexOf(context.getString(R.string.map_point)) + context.getString(R.string.map_point).length()).trim();
                        if (placeName.length() > 0){
                            placeJson.put("placeName", placeName);
                        }
                    }
                    placeJson.put("point", options.getOrder().getRoad().get(i).getPoint());
                    // A point with no city, country, usable place name, street, house, entrance or
                    // point text is sent with the map-point label as its street.
                    if (options.getOrder().getRoad().get(i).getCity().length() == 0
                            && options.getOrder().getRoad().get(i).getCountry().length() == 0
                            && placeName.length() == 0
                            && options.getOrder().getRoad().get(i).getStreet().length() == 0
                            && options.getOrder().getRoad().get(i).getHouse().length() == 0
                            && options.getOrder().getRoad().get(i).getEntrance().length() == 0
                            && options.getOrder().getRoad().get(i).getPoint().length() == 0){
                        placeJson.put("street", context.getString(R.string.map_point));
                    }

                    // House and the optional building, entrance and apartment come from the Order
                    // singleton's road at the same index. Empty optional values leave their keys
                    // out of the JSON.
                    placeJson.put("home", Order.getInstance().getRoad().get(i).getHouse());
                    if(!Order.getInstance().getRoad().get(i).getHousing().equals(""))
                        placeJson.put("building", Order.getInstance().getRoad().get(i).getHousing());
                    if (!Order.getInstance().getRoad().get(i).getEntrance().equals(""))
                        placeJson.put("entrance", Order.getInstance().getRoad().get(i).getEntrance());
                    if (!Order.getInstance().getRoad().get(i).getRoom().equals(""))
                        placeJson.put("apartment", Order.getInstance().getRoad().get(i).getRoom());
                    jsonArray.put(placeJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }

        final JSONArray tariffAddArray = new JSONArray();
        for (Integer item: options.getOrder().getTariffAdditional()){
            tariffAddArray.put(item);
        }

        final JSONArray jsonCoods = new JSONArray();
        try{
            for(int i = 0; i < latlngs.size(); i++){
                JSONObject jsonTemp = new JSONObject();
                jsonTemp.put("lat", latlngs.get(i).latitude);
                jsonTemp.put("lng", latlngs.get(i).longitude);
                jsonCoods.put(jsonTemp);
            }
            mainJson.put("command", "create_order");
            mainJson.put("id_taxi", TaxiService.getInstance().getId());
            mainJson.put("phone", Customer.getInstance().getPhone());
            mainJson.put("code", Customer.getInstance().getCode());
            mainJson.put("id_route", TaxiService.getInstance().getId_route());
            int id_car = options.getOrder().getIdCar();
            // id_car is sent only for positive ids, so 0 or a negative value lets the server
            // choose.
            if (id_car > 0) {
                mainJson.put("id_car", id_car);
            }
            mainJson.put("tariff", tariff_car);
            // A positive tariff is sent as a proposed price with two decimals in the device
            // locale. For example, 150.5 becomes "150.50", or "150,50" in locales that use a
            // comma.
            if (tariff > 0){
                mainJson.put("propose_price", String.format(Locale.getDefault(), "%.2f", tariff));
            }
            mainJson.put("use_bonuses", use_bonus);
            mainJson.put("tariff_add", tariffAddArray);

            // Payment types map to CASH 0, CASHLESS 1 and PAY_CARD 2. Any other type is sent as 0.
            switch (options.getOrder().getPaymentType()){
                case CASH:
                    mainJson.put("pay_type", 0);
                    break;
                case CASHLESS:
                    mainJson.put("pay_type", 1);
                    break;
                case PAY_CARD:
                    mainJson.put("pay_type", 2);
                    break;
                default:
                    mainJson.put("pay_type", 0);
            }

            // A pre-order time is sent as "advanced" using its toString form. Immediate orders
            // omit the key.
            if (Order.getInstance().getPreOrderTime().isPreOrder()) {
                mainJson.put("advanced", Order.getInstance().getPreOrderTime().toString());
            }
            mainJson.put("route_details", jsonArray);
            mainJson.put("message", parameter.getComment());

        }catch (JSONException e){
            // The request is still sent after a JSONException here, carrying only the keys put
            // before the failure.
            e.printStackTrace();
        }

        final String formatted_url = String.format(url);
            OkAsyncPost create_order = new OkAsyncPost(formatted_url);
            create_order.addHeader("Content-Type", "application/json");
            create_order.addBodyString(mainJson.toString());
            // The callback may run off the UI thread. This is why order-listener calls and UI work
            // are wrapped in runOnUiThread.
            create_order.doRequest(new OkAsyncPost.CustomCallback() {
                @Override
                public void onSucess(final String value) {
                    // A null body is treated as a timeout and reported to the order listener
                    // without parsing.
                    if(mTimeOut || value == null) {
                        if (mOrderListener != null)
                            ((Activity)context).runOnUiThread(() -> mOrderListener.onError(ServerFails.HTTP_TIMEOUT));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // The reply is read from "create_order". When that key is missing, the
                        // code reads "cancel_order" and treats the reply as a cancel result.
                        JSONObject objectNewOrder = jsonObject.optJSONObject("create_order");
                        boolean success = false;
                        boolean is_cancel = false;
                        if (objectNewOrder == null) {
                            is_cancel = true;
                        }

                        if(is_cancel) {
                            objectNewOrder = jsonObject.optJSONObject("cancel_order");
                        }

                        if (objectNewOrder != null) {

                            if(objectNewOrder.optInt("status", -1) != -1) {
                                {
                                    // status 2: open the web page given in "data"
                                    if(objectNewOrder.optInt("status", -1) == 2){
                                        // Status 2 means payment is required. The "data" object
                                        // supplies the url, method, body and headers for
                                        // Cr_WebActivity, with " " or "{}" as defaults.
                                        final JSONObject finalObjectNewOrder = objectNewOrder;

                                        final JSONObject objectPaymentUrl = objectNewOrder.optJSONObject("data");
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(context, Cr_WebActivity.class);
                                                String idOrder = " ";
                                                try{
                                                    idOrder = finalObjectNewOrder.getString("id_order");
                                                }catch (JSONException e){
                                                    e.printStackTrace();
                                                }
                                                intent.putExtra("url", objectPaymentUrl.optString("url", " "));
                                                intent.putExtra("method", objectPaymentUrl.optString("method", " "));
                                                intent.putExtra("body", objectPaymentUrl.optString("body", " "));
                                                intent.putExtra("headers", objectPaymentUrl.optString("headers", "{}"));
                                                intent.putExtra("idOrder", idOrder);

                                                // The order id is stored in TaxiService so that a
                                                // later cancel with order 0 can find it. If
                                                // "id_order" is missing, the stored id is the single
                                                // space.
                                                TaxiService.getInstance().setorderId(idOrder);
                                                ((Activity)context).startActivityForResult(intent, Cr_WebActivity.REQUEST_CODE_OK);
                                            }
                                        });
                                    }
                                }
                            }

                            // A status of -1, explicit or absent, shows "error_data" (or "ERROR")
                            // as a toast on the UI thread.
                            if(objectNewOrder.optInt("status", -1) == -1) {
                                final JSONObject finalObjectNewOrder = objectNewOrder;
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toasty.error(context, finalObjectNewOrder.optString("error_data", "ERROR"), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            // Success needs status 1 and error 0, where absent keys count as 1 and
                            // 0. {"status":1,"id_order":"57"} succeeds, while
                            // {"status":-1,"error":3} fails with error code 3.
                            if (
                                    objectNewOrder.optInt("status", 1) == 1 &&
                                            objectNewOrder.optInt("error", 0) == 0) {
                                success = true;
                            }
                        }


                        // The cancel path is taken only when a cancel listener exists. That
                        // listener is called directly, not on the UI thread.
                        if (is_cancel && mCancelListener != null) {
                            if (success && mCancelListener != null){
                                mCancelListener.onSuccess();
                            }else if (mCancelListener != null){
                                mCancelListener.onError(ServerFails.NONE);
                            }
                        } else {
                            boolean isSuccess = success;
                            final JSONObject finalObjectNewOrder = objectNewOrder;
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        String id_order = null;
                                        try{
                                            id_order = finalObjectNewOrder.getString("id_order");
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        int id_order_int;
                                        // A non-empty id is parsed with Integer.parseInt, for
                                        // example "57" gives 57. A missing id makes getString
                                        // throw, which is logged, and 0 is reported.
                                        id_order_int = (id_order != null) && !id_order.isEmpty() ? Integer.parseInt(id_order) : 0;
                                        if (mOrderListener != null)
                                            mOrderListener.onSuccess(id_order_int);
                                    } else if (finalObjectNewOrder == null || finalObjectNewOrder.optInt("status", -1) != 2) { // 2: the payment page goes on
                                        // A missing reply object reports SERVER_ERROR. Otherwise
                                        // the server's "error" code is mapped through
                                        // ServerFails.getWhichOne, with 0 when absent. Status 2
                                        // reports nothing, because the payment page handles the
                                        // order from there.
                                        if (mOrderListener != null)
                                            mOrderListener.onError(finalObjectNewOrder == null ? ServerFails.SERVER_ERROR
                                                    : ServerFails.getWhichOne(finalObjectNewOrder.optInt("error", 0)));
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is logged and reported as SERVER_ERROR to
                        // the order listener on the UI thread.
                        Log.e(TAG, e.toString());
                        if (mOrderListener != null){
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mOrderListener.onError(ServerFails.SERVER_ERROR);
                                }
                            });

                        }else if (mCancelListener != null){
                            mCancelListener.onError(ServerFails.SERVER_ERROR);
                            mOrderListener.onError(ServerFails.SERVER_ERROR);
                        }
                    }
                }

                @Override
                public void onFailure(final String value) {
                        // Transport failure reports SERVER_ERROR to whichever listener is set.
                        // Only the order listener is posted to the UI thread.
                        if (mCancelListener != null)
                            mCancelListener.onError(ServerFails.SERVER_ERROR);
                        if (mOrderListener != null)
                            ((Activity)context).runOnUiThread(() -> mOrderListener.onError(ServerFails.SERVER_ERROR));
                }
            });
    }

    /**
     * Sends "cancel_order" with the client's phone and code from the options and the service id
     * from TaxiService.
     */
    public OrderQuery(Options options, int order, OnCancelOrderListener listener) {
        mCancelListener = listener;
        int order_id;
        // Passing 0 cancels the id stored in TaxiService when the payment page opened. That stored
        // text must parse as an integer, or Integer.parseInt throws from this constructor.
        order_id = (order == 0) ? Integer.parseInt(TaxiService.getInstance().getorderId()) : order;

        getQuery(options.getService().getServiceUri()
                .appendQueryParameter("command", "cancel_order")
                .appendQueryParameter("id_taxi", String.valueOf(TaxiService.getInstance().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("id_order", String.valueOf(order_id))
                .build());
    }

    /**
     * Handles replies to getQuery requests. Unlike the POST path, it reads "new_order" first and
     * falls back to "cancel_order", and calls listeners on the calling thread.
     */
    @Override
    protected void onParse(final ResponseBody responseBody, final String http_response, final String url, final int id) {
        boolean is_cancel = false;
        int error = 0;
        boolean success = false;
        if (mTimeOut || http_response == null) {
            if (mOrderListener != null)
                mOrderListener.onError(ServerFails.HTTP_TIMEOUT);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(http_response);
            JSONObject objectNewOrder = jsonObject.optJSONObject("new_order");
            if (objectNewOrder == null) {
                is_cancel = true;
            }
            if(is_cancel) {
                // getJSONObject throws when "cancel_order" is also missing, so a reply with
                // neither key ends in the catch block as SERVER_ERROR.
                objectNewOrder = jsonObject.getJSONObject("cancel_order");
            }
            error = objectNewOrder.optInt("error", 0);

            if (
                    objectNewOrder.optInt("status", 1) == 1 &&
                    objectNewOrder.optInt("error", 0) == 0) {
                success = true;
            }
                // Success uses the same rule as the POST path: status defaults to 1 and error
                // defaults to 0.
                if (is_cancel) {
                    if (success && mCancelListener != null){
                        mCancelListener.onSuccess();
                    }else if (mCancelListener != null){
                        mCancelListener.onError(ServerFails.NONE);
                    }
                } else {
                    if (success) {
                        // On success the "id_order" string is parsed to an int, for example "57"
                        // gives 57, and an empty string gives 0.
                        String id_order = objectNewOrder.getString("id_order");
                        int id_order_int = (id_order != null) && !id_order.isEmpty() ? Integer.parseInt(id_order) : 0;
                        if (mOrderListener != null)
                            mOrderListener.onSuccess(id_order_int);
                    } else {
                        if (mOrderListener != null)
                            mOrderListener.onError(ServerFails.getWhichOne(error));
                    }

                }
            } catch (JSONException e) {
                // Parse failures go to the order listener if set, otherwise to the cancel
                // listener.
                Log.e(TAG, e.toString());
                if (mOrderListener != null){
                    mOrderListener.onError(ServerFails.SERVER_ERROR);
                }else if (mCancelListener != null){
                    mCancelListener.onError(ServerFails.SERVER_ERROR);
                }

            }
        }

    /**
     * Marks the query as timed out before reporting, so a reply arriving afterwards is reported as
     * HTTP_TIMEOUT and not parsed.
     */
    @Override
    public void onError(IOException error, int id) {
        mTimeOut = true;
        if (mOrderListener != null){
            mOrderListener.onError(ServerFails.SERVER_ERROR);
        }else if (mCancelListener != null){
            mCancelListener.onError(ServerFails.SERVER_ERROR);
        }

    }

}
