// Stand-in for Google Maps (com.google.android.gms.maps.model.GroundOverlayOptions).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    LatLng position;
    float width, transparency, zIndex;
    BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng location, float width) {
        position = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /**
     * There is no range check here, whereas the real method requires a value from 0 to 1.
     */
    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
