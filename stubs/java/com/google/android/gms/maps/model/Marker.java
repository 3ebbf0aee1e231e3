// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker kept in its map's object list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> map;
    private final MarkerOptions options;
    private boolean visible = true, flat;
    private Object tag;

    public Marker(List<Object> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng latlng) {
        options.position = latlng;
    }

    public float getRotation() {
        return options.rotation;
    }

    public void setRotation(float rotation) {
        options.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
