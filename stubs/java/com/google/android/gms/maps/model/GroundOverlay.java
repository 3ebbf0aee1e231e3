// Stand-in for Google Maps (com.google.android.gms.maps.model.GroundOverlay): an overlay kept in its map's object list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<Object> map;
    private final GroundOverlayOptions options;
    private boolean visible = true;

    public GroundOverlay(List<Object> map, GroundOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDimensions(float width) {
        options.width = width;
    }

    public void setTransparency(float transparency) {
        options.transparency = transparency;
    }
}
