/*
 * Turns a typed address fragment into a list of address suggestions fetched asynchronously. The
 * constructor picks one of two sources from the settings, either the taxi service's own endpoint
 * or the Visicom mapping API. It builds that URL and starts the request with getQuery, and the
 * mServicePlaces flag set there later tells onParse which parser must read the body. Parsing fills
 * AddressPush objects and hands the whole list to the listener's onSuccess, while failure paths
 * report a ServerFails code through the listener's onError.
 */
package org.ta.easy.queries;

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
import org.ta.easy.map.MapType;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.mapping.VisicomApi;
import org.ta.easy.utils.net.OkAsyncQuery;

import static org.ta.easy.queries.api.utils.ServerFails.HTTP_TIMEOUT;
import static org.ta.easy.queries.api.utils.ServerFails.NONE;
import static org.ta.easy.queries.api.utils.ServerFails.PARSE_FIELDS;
import static org.ta.easy.queries.api.utils.ServerFails.SERVER_ERROR;
import static org.ta.easy.queries.api.utils.ServerFails.ZERO_RESULTS;

public class AutoCompleteAddress extends OkAsyncQuery {

    /**
     * Set by onError; once true, onParse reports HTTP_TIMEOUT and skips parsing entirely.
     */
    private boolean mTimeOut = false;
    /**
     * Fixed in the constructor; it selects both the URL builder and the matching parser, so a
     * request and its parser always agree on the response format.
     */
    private boolean mServicePlaces = false;
    private final OnAutoCompleteListener mListener;
    private MapType mType;

    /**
     * mListener is assigned first because it is final. A missing TaxiService instance, null
     * settings, or a null or empty address returns before getQuery, so no request is sent and the
     * listener is never called.
     */
    public AutoCompleteAddress(String address, TaxiServiceSettings settings,
                               OnAutoCompleteListener listen) {
        mListener = listen;
        TaxiService mService = TaxiService.getInstance();
        if (mService == null)
            return;
        if (settings == null || address == null || address.isEmpty())
            return;
        mType = settings.getMapType();
        mServicePlaces = settings.isServiceAutoComplete();
        String mQuery;
        if (mServicePlaces) {
            mQuery = requestTaxiService(mService, address);
        } else {
            String mapKey = settings.getMapKey();
            // The Visicom request carries the map key, service id, customer phone and code, plus
            // the service's current LatLng alongside the typed text.
            mQuery = new VisicomApi(mapKey, mService.getId()
                    , Customer.getInstance().getPhone(),
                    Customer.getInstance().getCode())
                    .getAutocomplete(address, TaxiService.getInstance().getLatLng());
        }
        getQuery(mQuery);
    }

    /**
     * Builds the service URL with command=autocomplete, the raw input, the customer's code and
     * phone and the service id.
     */
    private String requestTaxiService(TaxiService mTaxiService, String input_address) {
        int index_comma = input_address.indexOf(',');
        return mTaxiService.getServiceUri()
                .appendQueryParameter("command", "autocomplete")
                .appendQueryParameter("input", input_address)
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("id_taxi", String.valueOf(mTaxiService.getId()))
                .build().toString();

    }

    @Override
    protected void onParse(ResponseBody body, String http_response, String url, int responseCode) {
        // A null body is treated like a timeout, so the parsers never receive null.
        if (mTimeOut || http_response == null) {
            if (null != mListener)
                mListener.onError(HTTP_TIMEOUT);
            return;
        }
        if (mServicePlaces) {
            jsonTaxiService(http_response);
        } else {
            jsonVisicom(http_response);
        }
    }

    @Override
    public void onError(IOException e, int responseCode) {
        mTimeOut = true;
        if (null != mListener) {
            mListener.onError(SERVER_ERROR);
        }
    }

    /**
     * Expects a root object with a map_search array. An empty array still yields onSuccess with an
     * empty list, and a missing key yields NONE. A JSONException anywhere, including one thrown by
     * ParseFeature for a single malformed element, drops the whole list and reports SERVER_ERROR.
     * With no listener, nothing is parsed.
     */
    private void jsonVisicom(String http_response) {
        AddressPush mResult;
        List<AddressPush> mAddressList = new ArrayList<>();

        try {
            JSONObject mRootObject = new JSONObject(http_response);
            if (null != mListener) {
                if (mRootObject.has("map_search")) {
                    JSONArray mArray = mRootObject.getJSONArray("map_search");
                    for (int i = 0; i < mArray.length(); i++) {
                        mResult = ParseFeature(mArray.getJSONObject(i));
                        mAddressList.add(mResult);
                    }
                    mListener.onSuccess(mAddressList);
                } else {
                    mListener.onError(NONE);
                }
            }
        } catch (JSONException e) {
            if (null != mListener)
                mListener.onError(SERVER_ERROR);
        }
    }

    /**
     * Data type 2 tags every suggestion from this class. coords is read with toString and parsed
     * again, so it works whether the server sends it as a nested object or as a JSON string.
     */
    private AddressPush ParseFeature(JSONObject jObj) throws JSONException {
        AddressPush taxiPlace = new AddressPush();
        taxiPlace.setDataType(2);
        String mCoordinate = jObj.get("coords").toString();
        // The blank place is still returned and added, so the listener gets PARSE_FIELDS and later
        // onSuccess with a list containing this empty entry.
        if (null == mCoordinate || mCoordinate.isEmpty()) {
            mListener.onError(PARSE_FIELDS);
            return taxiPlace;
        }
        JSONObject mPoints = new JSONObject(mCoordinate);
        String  mLat = mPoints.get("lat").toString();
        taxiPlace.setLongitude(Double.parseDouble(mPoints.get("lng").toString()));
        taxiPlace.setLatitude(Double.parseDouble(mLat));
        // A field counts as absent when getString yields the text "null". A missing street or
        // house becomes a single space, never null. For example, city "A", street "null", home "5"
        // gives city A, street " ", house 5.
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
            // Without a city, the entry is named by placeName and the street stays unset; a
            // missing placeName throws and fails the whole list.
            taxiPlace.setCity(" ");
            taxiPlace.set_PlaceName(jObj.getString("placeName"));
            taxiPlace.setHouse(" ");
        }
        return taxiPlace;
    }

    /**
     * Unlike the Visicom path, an empty autocomplete array gives ZERO_RESULTS rather than an empty
     * onSuccess, and a missing or null key gives SERVER_ERROR.
     */
    private void jsonTaxiService(String http_response) {
        List<AddressPush> response = new ArrayList<>();

        try {
            JSONObject mRootObject = new JSONObject(http_response);

            if (mRootObject.has("autocomplete") && !mRootObject.isNull("autocomplete")) {
                JSONArray mArray = mRootObject.getJSONArray("autocomplete");
                if (mArray.length() > 0) {
                    AddressPush query;
                    for (int i = 0; i < mArray.length(); i++) {
                        query = new AddressPush();
                        query.setDataType(2);
                        JSONObject item = mArray.getJSONObject(i);
                        // kind defaults to 0. Kind 0 keeps only the name as one-line text with no
                        // coordinates, and kinds 1 to 3 store the name as a point with lat and lng
                        // defaulting to 0. Any other kind still adds an entry carrying only its
                        // data type. For example, kind 3, name X, lat 50.4 gives point X, lat 50.4
                        // and lng 0.
                        int kind = item.optInt("kind", 0);
                        switch (kind) {
                            case 0:
                                query.setOneStr(item.optString("name", ""));
                                break;
                            case 1:
                            case 2:
                                query.setPoint(item.optString("name", ""));
                                query.setLatitude(item.optDouble("lat", 0));
                                query.setLongitude(item.optDouble("lng", 0));
                                query.setPoint(item.optString("name", ""));
                                query.setLatitude(item.optDouble("lat", 0));
                                query.setLongitude(item.optDouble("lng", 0));
                                break;
                            case 3:
                                query.setPoint(item.optString("name", ""));
                                query.setLatitude(item.optDouble("lat", 0));
                                query.setLongitude(item.optDouble("lng", 0));
                                break;
                            default:
                        }
                        response.add(query);
                    }
                    if (null != mListener)
                        mListener.onSuccess(response);
                } else {
                    if (null != mListener)
                        mListener.onError(ZERO_RESULTS);
                }
            } else {
                if (null != mListener)
                    mListener.onError(SERVER_ERROR);
            }
        } catch (JSONException e) {
            if (null != mListener)
                mListener.onError(SERVER_ERROR);
        }
    }

    /**
     * Receives either the parsed suggestion list or a ServerFails code describing why there is
     * none.
     */
    public interface OnAutoCompleteListener {
        void onSuccess(List<AddressPush> addresses_list);

        void onError(ServerFails error);
    }
}
