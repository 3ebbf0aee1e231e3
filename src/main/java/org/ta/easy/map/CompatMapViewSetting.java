/*
 * Base for map screens that applies one fixed map setup and owns a location-services
 * GoogleApiClient. setSettingsMap configures the map and creates and connects the client.
 * setGoogleApiConnect and setGoogleApiDisconnect later reconnect or drop that client and do
 * nothing until setSettingsMap has run. setSettingsCamera jumps the camera to a point without
 * animation.
 */
package org.ta.easy.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public abstract class CompatMapViewSetting extends ContextWrapper {

    private GoogleApiClient mGoogleApiClient;

    public CompatMapViewSetting(Context context) {
        super(context);
    }

    /**
     * Skips connect while the client is already connected or connecting, so repeated calls, such
     * as from lifecycle callbacks, do not start another connection attempt.
     */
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

    /**
     * Each call builds and connects a new client and replaces the reference to any earlier one.
     * Callbacks may be null, in which case none are registered. The final zoom target of 12 lies
     * within the 3 to 17 bounds set just before it.
     */
    protected GoogleMap setSettingsMap(final GoogleMap map, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {

        map.setBuildingsEnabled(true);

        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setMinZoomPreference(3);
        map.setMaxZoomPreference(17);

        map.animateCamera(CameraUpdateFactory.zoomIn(), 1500, null);
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 1500, null);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.getBaseContext())
                .addApi(LocationServices.API);

        if (connectionCallbacks != null) builder.addConnectionCallbacks(connectionCallbacks);

        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();

        return map;
    }

    /**
     * Bearing and tilt are reset to 0 for a flat, north-up view. A null map is skipped, and any
     * exception is logged under the tag "Error" instead of propagating.
     */
    protected void setSettingsCamera(GoogleMap map, LatLng latLng, float zoom) {
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();
            if (map != null) map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } catch (Exception e) {
            Log.e("Error", "" + e.getMessage());
        }
    }
}
