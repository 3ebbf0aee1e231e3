/*
 * Asks the taxi service for cars available near a map point and hands the result to an
 * OnFreeCarListener as a list of Driver objects. The constructor picks the car type and starts the
 * request through getQuery. onParse turns the get_select_cars array into drivers. onError marks
 * mTimeOut, so a later onParse reports a timeout rather than parsing.
 */
package org.ta.easy.queries.api;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Driver;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class SelectCars extends OkAsyncQuery {

    private boolean mTimeOut = false;

    private final OnFreeCarListener mListener;

    public SelectCars(Options options, LatLng target, OnFreeCarListener listener) {
        mListener = listener;
        List<TaxiServiceTariffs.Tariff> tariffList = options.getService().getTariffsList();
        // The car type comes from the order's tariff when that is non-null and non-empty,
        // otherwise from the service's first tariff, otherwise it is the empty string. For
        // example, an order tariff of "" with a first tariff of type T sends car_type=T.
        String carType = tariffList.size() > 0 ? tariffList.get(0).getCarType() : "";
        carType = options.getOrder().getTariffCar() == null || options.getOrder().getTariffCar().isEmpty()
                ? carType
                : options.getOrder().getTariffCar();
        getQuery((options.getService().getServiceUri())
                .appendQueryParameter("command", "get_select_cars")
                .appendQueryParameter("id_taxi", String.valueOf(options.getService().getId()))
                .appendQueryParameter("phone", options.getClient().getPhone())
                .appendQueryParameter("code", options.getClient().getCode())
                .appendQueryParameter("lat", String.valueOf(target.latitude))
                .appendQueryParameter("lng", String.valueOf(target.longitude))
                .appendQueryParameter("car_type", carType)
                .build());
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
            List<Driver> freeCarList = new ArrayList<>();

            JSONObject jApiResult = new JSONObject(response);

            // A missing or null get_select_cars key is not an error: it leaves the list empty, the
            // same as an empty array.
            if (jApiResult.has("get_select_cars") && !jApiResult.isNull("get_select_cars")) {
                JSONArray carsInfo = jApiResult.getJSONArray("get_select_cars");
                if (carsInfo.length() > 0) {
                    for (int i = 0; i < carsInfo.length(); i++) {
                        JSONObject freeCar = carsInfo.getJSONObject(i);
                        freeCarList.add(new Driver(freeCar));
                    }
                }
            }

            if (mListener != null) {
                // On an empty list onEmptyNearestCars fires first, and then onShowNearestCars
                // still receives the empty list, so listeners see both calls.
                if (freeCarList.isEmpty()) {
                    mListener.onEmptyNearestCars();
                }
                mListener.onShowNearestCars(freeCarList);
            }

        } catch (JSONException e) {
            // This is also reached when get_select_cars is present but is not an array, because
            // getJSONArray throws JSONException in that case.
            Log.e(TAG, e.toString());
            if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mTimeOut = true;
        // Unlike PrivacyPolicyAgree, I/O failures here report HTTP_TIMEOUT.
        if (mListener != null) mListener.onError(ServerFails.HTTP_TIMEOUT);
    }

    public interface OnFreeCarListener {
        void onShowNearestCars(List<Driver> nearestCarList);

        void onEmptyNearestCars();

        void onError(ServerFails error);
    }
}
