/*
 * Adds camera move and idle listening to the shared CompatMapViewSetting setup. setSettingsMap
 * registers this object as both listeners, then leaves the rest of the configuration and the
 * client creation to the parent.
 */
package org.ta.easy.map;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;

import org.ta.easy.activity.BaseActivity;

@SuppressWarnings("ALL")
public abstract class GoogleMapViewSetting2 extends CompatMapViewSetting
        implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {


    public GoogleMapViewSetting2(Context context) {
        super(context);
    }

    /**
     * Wraps the activity's base context rather than the activity itself.
     */
    public GoogleMapViewSetting2(BaseActivity context) {
        super(context.getBaseContext());
    }

    @Override
    protected GoogleMap setSettingsMap(final GoogleMap map, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {

        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);

        return super.setSettingsMap(map, connectionCallbacks);
    }
}
