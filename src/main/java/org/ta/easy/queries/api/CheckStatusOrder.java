/*
 * Polls the state of one order. The constructor sends a check_status_order GET with the service
 * id, the client phone and code and the order id, and onParse hands the answer to the listener.
 * Driver location and order details go to their callbacks first, each only when its key is in the
 * answer, and then the status and evaluate flag follow. Parse errors and network errors are
 * dropped, so the listener hears nothing that round.
 */
package org.ta.easy.queries.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Command "check_status_order". Answer: {"check_status_order": {"status": n (OrderStatus.getByID), "evaluate": bool},
 * "get_order": {..OrderInfo..}, "get_driver_location_by_order": {..DriverInfoLocation..}}
 */
public class CheckStatusOrder extends OkAsyncQuery {
    private final OnStatusOrderListener mListener;

    public interface OnStatusOrderListener {
        void onStatusChange(OrderStatus status, boolean evaluate);
        void DriverInfoRoad(DriverInfoLocation driverInfoLocation);
        void updateOrder(OrderInfo orderInfo);
    }

    /**
     * Reads the shared TaxiService and Customer at construction, so the request uses the
     * credentials current at that moment.
     */
    public CheckStatusOrder(Order order, OnStatusOrderListener listener) {
        mListener = listener;
        TaxiService service = TaxiService.getInstance();
        getQuery(service.getServiceUri()
                .appendQueryParameter("command", "check_status_order")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .appendQueryParameter("id_order", String.valueOf(order.getIdOrder()))
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        // With no listener there is no one to deliver to, so the answer isn't even parsed.
        if (mListener == null) return;
        try {
            JSONObject answer = new JSONObject(response);
            // Throws when the key is missing, which skips every callback, including location and
            // order.
            JSONObject status = answer.getJSONObject("check_status_order");
            Gson gson = new Gson();
            if (answer.has("get_driver_location_by_order"))
                mListener.DriverInfoRoad(gson.fromJson(response, DriverInfoLocation.class));
            if (answer.has("get_order"))
                mListener.updateOrder(gson.fromJson(response, OrderInfo.class));
            // A missing status passes -1 to OrderStatus.getByID, and a missing evaluate gives
            // false.
            mListener.onStatusChange(OrderStatus.getByID(status.optInt("status", -1)), status.optBoolean("evaluate", false));
        } catch (JSONException | JsonParseException e) {
            // no status this time; the caller asks again
        }
    }

    @Override
    protected void onError(IOException e, int code) {
    }
}
