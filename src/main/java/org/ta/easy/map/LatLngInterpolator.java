/*
 * Turns a fraction between 0 and 1 into a point between two LatLngs, for animating markers.
 */
package org.ta.easy.map;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    // Linear, the short way across the 180th meridian
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                // For example, with a at 170 and b at -170, the delta of -340 becomes 20, so
                // fraction 0.5 gives 180 instead of passing through 0.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            return new LatLng(lat, lngDelta * fraction + a.longitude);
        }
    }
}
