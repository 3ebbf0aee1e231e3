package org.ta.easy;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Android refuses the old GpsStatus listeners only to apps that target Android 12 or later (compat change
 * BLOCK_GPS_STATUS_USAGE); Robolectric refuses them by the device's level. This app targets 29, so they are taken as on a device.
 * Registered for every test in robolectric.properties.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // R is API 30, so only apps targeting 31 (Android 12) or later get the shadow's refusal.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R)
            return super.addGpsStatusListener(listener);
        // Reported as registered, though the listener is never kept or called.
        return true;
    }

    /**
     * Nothing was kept, so there is nothing to remove.
     */
    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
