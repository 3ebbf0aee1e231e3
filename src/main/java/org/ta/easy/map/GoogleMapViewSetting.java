/*
 * Standalone version of the map setup that configures the same UI flags and registers itself as
 * the camera move and idle listener. It also sets zoom bounds of 8 to 18 and creates and connects
 * a location-services GoogleApiClient. Subclasses supply onCameraMove and onCameraIdle. The
 * connect and disconnect helpers act only after setSettingsMap has created the client.
 */
package org.ta.easy.map;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

@SuppressWarnings("ALL")
@Deprecated
public abstract class GoogleMapViewSetting extends ContextWrapper
        implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    private GoogleApiClient mGoogleApiClient;

    public GoogleMapViewSetting(Context context) {
        super(context);
    }


    protected void setGoogleApiConnect() {
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    protected void setGoogleApiDisconnect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    protected GoogleMap setSettingsMap(final GoogleMap map, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {

        map.setBuildingsEnabled(true);
        // Registering this object routes the map's camera move and idle events to the subclass
        // implementations.
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);


        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setMinZoomPreference(8);
        map.setMaxZoomPreference(18);

        map.animateCamera(CameraUpdateFactory.zoomIn(), 1500, null);
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 1500, null);

        // Unlike CompatMapViewSetting, connectionCallbacks is passed to the builder as given, with
        // no null check.
        mGoogleApiClient = new GoogleApiClient.Builder(this.getBaseContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .build();

        mGoogleApiClient.connect();

        return map;
    }
}
