/*
 * Fetches places near a coordinate from the source chosen by the settings' isServiceAutoComplete
 * flag. That source is either the taxi service's nearest command or the Visicom nearby search. The
 * constructor builds the matching URL and starts the request, and onParse dispatches on the same
 * flag to the parser for that format. Each parser checks for a timeout or a null body itself.
 * Every result is tagged with data type 1, and the two parsers differ in whether an empty result
 * reaches the listener.
 */
package org.ta.easy.queries;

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
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.mapping.VisicomApi;
import org.ta.easy.utils.net.OkAsyncQuery;

import static org.ta.easy.queries.api.utils.ServerFails.HTTP_TIMEOUT;
import static org.ta.easy.queries.api.utils.ServerFails.SERVER_ERROR;

public class NearestPlaces extends OkAsyncQuery {

    /**
     * Set by onError; both parsers then report HTTP_TIMEOUT instead of reading the body.
     */
    private boolean mTimeOut = false;
    private boolean mServicePlaces = false;
    private final OnNearestPlacesListen mListener;

    @SuppressWarnings("ConstantConditions")
    public NearestPlaces(TaxiServiceSettings settings, LatLng latLng, OnNearestPlacesListen listen) {
        mListener = listen;
        // Done before the service and settings checks, so a null position becomes 0,0 and the
        // request is still sent for that point.
        if (latLng == null) latLng = new LatLng(0, 0);
        TaxiService mTaxiService = TaxiService.getInstance();
        // A missing service or null settings returns before getQuery: no request and no callback.
        if (mTaxiService == null) return;
        if (settings == null) return;


        mServicePlaces = settings.isServiceAutoComplete();
        String mQuery;
        if (mServicePlaces) {
            mQuery = getTakeTaxiServiceUrl(mTaxiService, latLng);
        } else {
            Customer instance = Customer.getInstance();
            String mapKey = settings.getMapKey();
            mQuery = new VisicomApi(mapKey, mTaxiService.getId(), instance.getPhone(),
                    instance.getCode()).getNearBySearch(latLng);
        }
        getQuery(mQuery);
    }


    @Override
    protected void onParse(ResponseBody body, String http_response, String url, int responseCode) {
        // No timeout check here; each parser does its own before touching the body.
        if (mServicePlaces) {
            getJsonTaxiService(http_response);
        } else {
            getJsonVisicom(http_response);
        }

    }

    @Override
    public void onError(IOException e, int responseCode) {
        // Transport failures are reported as HTTP_TIMEOUT, matching the parsers' own timeout case.
        mTimeOut = true;
        if (mListener != null) mListener.onError(HTTP_TIMEOUT);
    }

    /**
     * Builds the service URL with command=nearest, the coordinates as decimal strings, the service
     * id, and the customer's phone and code.
     */
    private String getTakeTaxiServiceUrl(TaxiService mTaxiService, LatLng latLng) {
        return mTaxiService.getServiceUri()
                .appendQueryParameter("command", "nearest")
                .appendQueryParameter("lat", String.valueOf(latLng.latitude))
                .appendQueryParameter("lng", String.valueOf(latLng.longitude))
                .appendQueryParameter("id_taxi", String.valueOf(mTaxiService.getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .build().toString();

    }

    /**
     * onSuccess is called only for a non-empty list, so a missing, null or empty nearest array
     * ends with no callback at all. Only a JSONException reports SERVER_ERROR.
     */
    private void getJsonTaxiService(String responce) {
        if (mTimeOut || responce == null) {
            if (mListener != null) mListener.onError(HTTP_TIMEOUT);
            return;
        }
        List<AddressPush> points = new ArrayList<>();
        try {
            JSONObject Mobject = new JSONObject(responce);
            if (Mobject.has("nearest") && !Mobject.isNull("nearest")) {
                JSONArray array = Mobject.getJSONArray("nearest");
                if (array.length() > 0) {
                    JSONObject mJsonObject;
                    for (int i = 0; i < array.length(); i++) {
                        mJsonObject = array.getJSONObject(i);
                        AddressPush info = new AddressPush();
                        info.setDataType(1);
                        // A missing name becomes "" and missing coordinates become 0, so one
                        // incomplete entry never fails the whole list.
                        info.setPoint(mJsonObject.optString("name", ""));
                        info.setLongitude(mJsonObject.optDouble("lng", 0));
                        info.setLatitude(mJsonObject.optDouble("lat", 0));
                        points.add(info);
                    }
                }
            }
            if (mListener != null && !points.isEmpty()) {
                mListener.onSuccess(points);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.onError(SERVER_ERROR);
        }
    }

    /**
     * Unlike the taxi service parser, a present map_nearest array reaches onSuccess even when
     * empty. A missing or null key ends without any callback.
     */
    private void getJsonVisicom(String responce) {
        if (mTimeOut || responce == null) {
            if (mListener != null) mListener.onError(HTTP_TIMEOUT);
            return;
        }
        List<AddressPush> points = new ArrayList<>();
        try {
            JSONObject mRootObject = new JSONObject(responce);
            if (mRootObject.has("map_nearest") && !mRootObject.isNull("map_nearest")) {
                JSONArray mArray = mRootObject.getJSONArray("map_nearest");
                for (int i = 0; i < mArray.length(); i++) {
                    // A JSONException from any single element discards all points and reports
                    // SERVER_ERROR.
                    points.add(jsonAddressVisicom((JSONObject) mArray.get(i)));
                }
                if (null != mListener) {
                    mListener.onSuccess(points);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mListener != null) mListener.onError(SERVER_ERROR);
        }
    }

    /**
     * Also stores placeName as the point when present. Without a city, placeName becomes the
     * street, and then it must exist or the whole list fails. An absent street or house is stored
     * as a single space.
     */
    private AddressPush jsonAddressVisicom(JSONObject jObj) throws JSONException {
        AddressPush taxiPlace = new AddressPush();
        taxiPlace.setDataType(1);
        String mCoordinate = jObj.get("coords").toString();
        JSONObject mPoints = new JSONObject(mCoordinate);
        String mLat = mPoints.get("lat").toString();
        taxiPlace.setLongitude(Double.parseDouble(mPoints.get("lng").toString()));
        taxiPlace.setLatitude(Double.parseDouble(mLat));
        if (jObj.has("placeName")) {
            taxiPlace.setPoint(jObj.getString("placeName"));
        }
        if (!jObj.getString("city").equals("null")) {
            taxiPlace.setCity(jObj.getString("city"));
            String mStreet;
            if (!jObj.getString("street").equals("null")) {
                mStreet = jObj.getString("street");
                taxiPlace.setStreet(mStreet);
            } else {
                taxiPlace.setStreet(" ");
            }
            String mHouseNumber;
            if (!jObj.getString("home").equals("null")) {
                mHouseNumber = jObj.getString("home");
                taxiPlace.setHouse(mHouseNumber);
            } else {
                taxiPlace.setHouse(" ");
            }
        } else {
            taxiPlace.setCity(" ");
            taxiPlace.setStreet(jObj.getString("placeName"));
            taxiPlace.setHouse(" ");
        }
        return taxiPlace;
    }

    /**
     * Receives the nearby places, or HTTP_TIMEOUT or SERVER_ERROR; some empty responses produce
     * neither.
     */
    public interface OnNearestPlacesListen {
        void onSuccess(List<AddressPush> datas);

        void onError(ServerFails error);
    }
}
