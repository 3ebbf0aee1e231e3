/*
 * Requests the cars near a map point and turns the "get_cars" array into Driver objects for the
 * listener. The request is sent from the constructor. aroundUri builds the query that InfoPoint
 * also uses with its own command. The listener is called without a null check, so it must not be
 * null.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Driver;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

// The service's cars around a point, to draw them on the map
public class InfoCars extends OkAsyncQuery {

    private final OnCarPositionListener mListener;

    public InfoCars(Options options, LatLng target, OnCarPositionListener listener) {
        mListener = listener;
        getQuery(aroundUri(options, "get_cars", target));
    }

    // GET of a command about the map around a point
    static Uri aroundUri(Options options, String command, LatLng target) {
        // target must be non-null, because its coordinates are read directly. id_taxi, phone and
        // code come from the Options, not from the singletons.
        return options.getService().getServiceUri()
                .appendQueryParameter("command", command)
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("lat", String.valueOf(target.latitude))
                .appendQueryParameter("lng", String.valueOf(target.longitude))
                .build();
    }

    @Override
    protected void onParse(ResponseBody body, String response, String url, int code) {
        try {
            JSONArray cars = new JSONObject(response).getJSONArray("get_cars");
            List<Driver> drivers = new ArrayList<>();
            for (int i = 0; i < cars.length(); i++) {
                JSONObject car = cars.getJSONObject(i);
                // A car without car_type is built as type 0, and the whole car object is passed to
                // Driver.
                drivers.add(new Driver(car.optInt("car_type", 0), car));
            }
            mListener.onSuccess(drivers);
        } catch (JSONException e) {
            // Raised when the answer lacks the "get_cars" array or when an element is not an
            // object. Nothing is delivered to onSuccess then.
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mListener.onError(ServerFails.HTTP_TIMEOUT);
    }

    public interface OnCarPositionListener {
        void onSuccess(List<Driver> drivers);

        void onError(ServerFails error);
    }
}
