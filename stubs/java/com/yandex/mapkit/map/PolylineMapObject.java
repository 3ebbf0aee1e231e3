// Stand-in for Yandex MapKit (com.yandex.mapkit.map.PolylineMapObject).
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;

public class PolylineMapObject extends MapObject {
    private final Polyline geometry;
    private float strokeWidth = 5;
    private int strokeColor = 0xff0066ff;

    PolylineMapObject(Polyline geometry) {
        this.geometry = geometry;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }
}
