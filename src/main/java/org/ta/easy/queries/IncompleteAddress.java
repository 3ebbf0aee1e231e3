/*
 * Resolves a partly typed address to one geocoded AddressPush through Visicom. The constructor
 * takes two strings through varargs, the incomplete query and a preview query, and stores both. It
 * sends the first string, with the service position, to getIncomplete and starts the request.
 * onParse reads the single map_geocode object and delivers it as a one-element list, and every
 * failure goes to onError with a null second argument. The file also holds a string-trimming
 * helper built on the two stored queries and a static lookup over Google-style address components.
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
import static org.ta.easy.queries.api.utils.ServerFails.SERVER_ERROR;

public class IncompleteAddress extends OkAsyncQuery {

    private final OnRequestListener mListener;
    private MapType mMapType;

    /**
     * param[0]; the text actually sent for geocoding.
     */
    private String mIncompleteQueryParam;
    /**
     * param[1]; used only by makeMePlacePoint.
     */
    private String mPreviewQueryParam;

    private boolean mTtimeOut = false;

    /**
     * At least two strings must be passed, since param[0] and param[1] are read unconditionally.
     * With null settings the constructor returns early, sends nothing and never calls the
     * listener.
     */
    public IncompleteAddress(TaxiServiceSettings settings, OnRequestListener listener, String... param) {
        mListener = listener;
        if (settings == null)
            return;
        mIncompleteQueryParam = param[0];
        mPreviewQueryParam = param[1];
        mMapType = settings.getMapType();
        getQuery(new VisicomApi(settings.getMapKey(), TaxiService.getInstance().getId(),
                Customer.getInstance().getPhone(), Customer.getInstance().getCode()).getIncomplete(mIncompleteQueryParam, TaxiService.getInstance().getLatLng()));
    }

    @Override
    protected void onParse(ResponseBody body, String http_response, String url, int responseCode) {
        // Both a prior IOException and a null body are reported as HTTP_TIMEOUT here.
        if (mTtimeOut || http_response == null) {
            if (null != mListener)
                mListener.onError(HTTP_TIMEOUT, null);
            return;
        }
        jsonVisicom(http_response);
    }

    @Override
    public void onError(IOException e, int responseCode) {
        mTtimeOut = true;
        // Unlike AutoCompleteAddress, a transport failure here is reported as HTTP_TIMEOUT, not
        // SERVER_ERROR.
        if (null != mListener)
            mListener.onError(HTTP_TIMEOUT, null);
    }

    private void jsonVisicom(String json_raw) {
        List<AddressPush> response = new ArrayList<>();
        // With no listener, the body is not parsed at all.
        if (null != mListener) {
            try {
                JSONObject mRootObject = new JSONObject(json_raw);
                // map_geocode is a single object, not an array, so a successful list always has
                // exactly one element.
                if (mRootObject.has("map_geocode")) {
                    JSONObject json_visicom = mRootObject.getJSONObject("map_geocode");
                    response.add(getParseFeatureVisicom(json_visicom));
                    mListener.onSuccess(response);
                } else {
                    mListener.onError(SERVER_ERROR, null);
                }
            } catch (JSONException e) {
                mListener.onError(SERVER_ERROR, null);
            }
        }
    }

    /**
     * Parses the same feature shape as the autocomplete parser, but a missing city puts placeName
     * into the street field. Empty coords are not handled separately; they throw and become
     * SERVER_ERROR.
     */
    private AddressPush getParseFeatureVisicom(JSONObject jObj) throws JSONException {
        AddressPush taxiPlace = new AddressPush();
        taxiPlace.setDataType(2);
        String mCoordinate = jObj.get("coords").toString();
        JSONObject mPoints = new JSONObject(mCoordinate);
        String mLat = mPoints.get("lat").toString();
        taxiPlace.setLongitude(Double.parseDouble(mPoints.get("lng").toString()));
        taxiPlace.setLatitude(Double.parseDouble(mLat));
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

    // Strips the leading part of the preview query from the incomplete query
    private String makeMePlacePoint() {
        // When the incomplete query contains the preview and a comma-space, everything after the
        // first comma and whitespace is kept. For example, "City, Main 5" with preview "City"
        // gives "Main 5".
        if (mIncompleteQueryParam.contains(mPreviewQueryParam) && mIncompleteQueryParam.contains(", ")) {
            return mIncompleteQueryParam.split(",\\s", 2)[1].trim();
        }
        // Otherwise the preview must contain ", ", since its text before that becomes the prefix
        // removed from the incomplete query. For example, preview "Main, 1" and incomplete "Main
        // 7" give "7".
        String mPrefix = mPreviewQueryParam.substring(0, mPreviewQueryParam.indexOf(", "));
        return mIncompleteQueryParam.replace(mPrefix, "").trim();
    }

    /**
     * Scans a components array and returns the long_name of the last component whose types list
     * contains mType, or "" when none does. A malformed component is logged and skipped. For
     * example, with mType "locality", components A (route) and B (locality, political) give "B".
     */
    public static String find_name_from_google_json(String mType, JSONArray temp_array) {
        String response = "";
        for (int i = 0; i < temp_array.length(); i++) {
            try {
                JSONObject component = temp_array.getJSONObject(i);
                String element = component.getString("long_name");
                JSONArray jsonArray = component.getJSONArray("types");
                for (int j = 0; j < jsonArray.length(); j++) {
                    String from_json = jsonArray.getString(j);
                    if (from_json.equals(mType))
                        response = element;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * onError's string argument is always null in this class.
     */
    public interface OnRequestListener {
        void onSuccess(List<AddressPush> result);

        void onError(ServerFails error, String param);
    }
}
