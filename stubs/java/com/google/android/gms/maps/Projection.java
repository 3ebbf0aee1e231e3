// Stand-in for Google Maps (com.google.android.gms.maps.Projection): a plain linear projection, camera target at (0,0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double scale;  // pixels per degree

    Projection(CameraPosition camera) {
        target = camera.target;
        // Density is left out here, whereas the real map's 256-unit world tile is measured in dp.
        scale = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((location.longitude - target.longitude) * scale),
                (int) Math.round((target.latitude - location.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - point.y / scale, target.longitude + point.x / scale);
    }
}
