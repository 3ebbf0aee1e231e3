/*
 * Requests the history of one order for the current customer and turns the "get_history" answer
 * into History and Driver objects. The constructor sends the request at once, using the
 * TaxiService and Customer singletons. onParse then picks one of three listener calls, and
 * getHistory converts a single trip entry. Any malformed part of the answer drops the whole result
 * and reports SERVER_ERROR, so the listener does not receive a partial list.
 */
package org.ta.easy.queries.api;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.History;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// Command "get_history": the trip of an order and its driver
public class HistoryList extends OkAsyncQuery {
    private final OnHistoryListListener mListener;

    public interface OnHistoryListListener {
        void onSuccess(List<History> historyList, List<Driver> driverList);
        void withoutHistory();
        void onError(ServerFails fail);
    }

    public HistoryList(int orderId, OnHistoryListListener listener) {
        mListener = listener;
        TaxiService service = TaxiService.getInstance();
        getQuery(service.getServiceUri()
                .appendQueryParameter("command", "get_history")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .appendQueryParameter("id_order", String.valueOf(orderId))
                .build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        // Without a listener, the answer is dropped unread.
        if (mListener == null) return;
        try {
            JSONObject answer = new JSONObject(response).getJSONObject("get_history");
            JSONArray history = answer.optJSONArray("history");
            // A missing or empty array is not an error. It goes to withoutHistory, and drivers are
            // not read in that case.
            if (history == null || history.length() == 0) {
                mListener.withoutHistory();
                return;
            }
            List<History> histories = new ArrayList<>();
            for (int i = 0; i < history.length(); i++) histories.add(getHistory(history.getJSONObject(i)));
            List<Driver> drivers = new ArrayList<>();
            JSONArray driverArray = answer.optJSONArray("drivers");
            // Drivers are optional: an absent "drivers" array gives an empty list.
            for (int i = 0; driverArray != null && i < driverArray.length(); i++) drivers.add(new Driver(driverArray.getJSONObject(i)));
            mListener.onSuccess(histories, drivers);
        } catch (JSONException e) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    /** date "yyyy-MM-dd", time "HH:mm-HH:mm", times in seconds, distance in km **/
    private History getHistory(JSONObject h) throws JSONException {
        // Route stops keep missing text fields as empty strings and missing coordinates as 0, 0.
        List<AddressPush> road = new ArrayList<>();
        JSONArray route = h.optJSONArray("route");
        for (int i = 0; route != null && i < route.length(); i++) {
            JSONObject a = route.getJSONObject(i);
            road.add(new AddressPush(a.optString("city"), a.optString("street"), a.optString("house"),
                    a.optString("entrance"), a.optDouble("lat", 0), a.optDouble("lng", 0)));
        }
        List<LatLng> track = new ArrayList<>();
        JSONArray points = h.optJSONArray("track");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            track.add(new LatLng(p.optDouble("lat", 0), p.optDouble("lng", 0)));
        }
        List<Integer> tariffs = new ArrayList<>();
        JSONArray ids = h.optJSONArray("tariffs");
        // getInt throws for a tariff that is not a number, and that fails the whole answer in
        // onParse.
        for (int i = 0; ids != null && i < ids.length(); i++) tariffs.add(ids.getInt(i));
        // Missing numbers default to 0, distance defaults to 0.0 and car_type defaults to -1.
        // Missing text becomes an empty string.
        return new History(h.optLong("id"), h.optString("date"), h.optString("time"),
                h.optLong("general_time"), h.optLong("waiting_time"), road, h.optDouble("distance", 0),
                h.optLong("driver_wait"), h.optString("price"), h.optString("gos_number"), h.optString("car_color"),
                h.optString("car_model"), h.optString("driver_name"), h.optString("car_img"), h.optString("driver_img"),
                track, tariffs, h.optInt("car_type", -1));
    }

    @Override
    protected void onError(IOException e, int code) {
        // All I/O failures are reported as HTTP_TIMEOUT.
        if (mListener != null) mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
