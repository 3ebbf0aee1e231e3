/*
 * Static geometry helper for map markers.
 */
package org.ta.easy.map;

import com.google.android.gms.maps.model.LatLng;

public final class UtilPosition {

    // Initial bearing from one point to another, degrees clockwise from north (0..360)
    public static float calculateBearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180; adding 360 and then taking % 360 maps, for example, -90 (due
        // west) to 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
