/*
 * Reverse-geocodes one coordinate into a single AddressPush through the Visicom API. The
 * constructor reads the settings through Options, builds the geocode URL for the given LatLng and
 * starts the request. onParse deserialises the body with Gson into NewGeocode. A non-null
 * reverse-geocode section goes to onSuccess, while a missing section or a failure while reading it
 * sends a placeholder with only the requested coordinates to onEmpty. Transport failures and
 * bodies that cannot be deserialised go to onError.
 */
package org.ta.easy.queries;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.map.MapType;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.mapping.VisicomApi;
import org.ta.easy.queries.newgeo.NewGeocode;
import org.ta.easy.utils.net.OkAsyncQuery;

import static org.ta.easy.queries.api.utils.ServerFails.HTTP_TIMEOUT;
import static org.ta.easy.queries.api.utils.ServerFails.SERVER_ERROR;

public class GeoCoding extends OkAsyncQuery {

    private boolean mTimeOut = false;
    /**
     * The returned AddressPush takes its coordinates from this requested point, not from the
     * response.
     */
    private final LatLng mLatLng;
    private final MapType mapType;
    private final GeoCodingListener mListener;

    public GeoCoding(LatLng latLng, GeoCodingListener listen) {
        mListener = listen;
        mLatLng = latLng;
        // Unlike the sibling queries, nothing here is null-checked, so the TaxiService and
        // Customer instances must exist before construction.
        TaxiServiceSettings settings = new Options(TaxiService.getInstance(), Customer.getInstance()).getService().getSettings();
        mapType = settings.getMapType();
        getQuery(new VisicomApi(settings.getMapKey(), TaxiService.getInstance().getId(),
                Customer.getInstance().getPhone(), Customer.getInstance().getCode()).getGeoCode(latLng));
    }

    @Override
    protected void onParse(ResponseBody body, String http_response, String url, int responseCode) {
        // A null body after an earlier onError is reported as HTTP_TIMEOUT and parsing is skipped.
        if (mTimeOut || http_response == null) {
            if (null != mListener)
                mListener.onError(HTTP_TIMEOUT);
            return;
        }
        jsonVisicom(http_response);
    }

    @Override
    public void onError(IOException e, int responseCode) {
        mTimeOut = true;
        if (null != mListener)
            mListener.onError(SERVER_ERROR);
    }


    private void jsonVisicom(String http_response) {
        Log.i("GeoCoding", "-   " + http_response);
        AddressPush query = new AddressPush();
        NewGeocode geocode = null;


        try {
        geocode = new Gson().fromJson(http_response, NewGeocode.class);


        // Data type 4 tags geocode results. The full NewGeocode is also attached through
        // setAddressNew, so callers can read fields not copied here.
        if (geocode.getMapReverseGeocodeV2() != null) {
            query.setDataType(4);
            query.setStreet(geocode.getMapReverseGeocodeV2().getGeocode().getStreet());
            query.setHouse(geocode.getMapReverseGeocodeV2().getGeocode().getHome());
            query.setEntrance(geocode.getMapReverseGeocodeV2().getGeocode().getEntrance());
            query.set_PlaceName(geocode.getMapReverseGeocodeV2().getGeocode().getPlaceName());
            query.setLongitude(mLatLng.longitude);
            query.setLatitude(mLatLng.latitude);
            query.setAddressNew(geocode);
            query.setCity(geocode.getMapReverseGeocodeV2().getGeocode().getCity());
            query.set_PlaceName(geocode.getMapReverseGeocodeV2().getGeocode().getPlaceName());
            mListener.onSuccess(query);
        } else {
            // No address section: the caller still receives a usable point with blank text fields.
            // The geocode object gets a fixed api value and a cleared section before it is
            // attached.
            query.setDataType(4);
            query.setOneStr("");
            query.setCountry("");
            query.setLongitude(mLatLng.longitude);
            query.setLatitude(mLatLng.latitude);
            geocode.setApi("0.5.5");
            geocode.setMapReverseGeocodeV2(null);
            query.setAddressNew(geocode);
            query.setAddressNew(geocode);
            query.setCity("");
            query.set_PlaceName("");
            mListener.onEmpty(query);
        }
    }catch (Exception e){
        if (geocode == null) { // not JSON, or an empty body: no answer at all
            mListener.onError(SERVER_ERROR);
            return;
        }
        // geocode is non-null here, so Gson succeeded but reading the nested fields threw. The
        // result is handled exactly like the empty branch above.
        query.setDataType(4);
        query.setOneStr("");
        query.setCountry("");
        query.setLongitude(mLatLng.longitude);
        query.setLatitude(mLatLng.latitude);
        geocode.setApi("0.5.5");
        geocode.setMapReverseGeocodeV2(null);
        query.setAddressNew(geocode);
        query.setAddressNew(geocode);
        query.setCity("");
        query.set_PlaceName("");
        mListener.onEmpty(query);
    } }


    /**
     * Only one of these is called per parsed response.
     */
    public interface GeoCodingListener {
        void onSuccess(AddressPush addressPush);

        void onEmpty(AddressPush addressPush);

        void onError(ServerFails error);
    }
}
