// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline): a line kept in its map's object list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Object> map;
    private final List<LatLng> points;
    private int color = 0xff000000;
    private float zIndex;

    public Polyline(List<Object> map, PolylineOptions options) {
        this.map = map;
        points = options.points;
    }

    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
