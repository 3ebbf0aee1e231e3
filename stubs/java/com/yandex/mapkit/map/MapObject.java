// Stand-in for Yandex MapKit (com.yandex.mapkit.map.MapObject). Links and listeners are transient: the app puts placemarks in Gson-saved objects.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class MapObject {
    transient MapObjectCollection parent;
    private transient List<MapObjectTapListener> tapListeners;
    private float zIndex;

    public MapObjectCollection getParent() {
        return parent;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void addTapListener(MapObjectTapListener listener) {
        if (tapListeners == null) tapListeners = new ArrayList<>();
        tapListeners.add(listener);
    }
}
