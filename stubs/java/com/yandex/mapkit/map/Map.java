// Stand-in for Yandex MapKit (com.yandex.mapkit.map.Map): keeps the camera and the map objects and calls the camera listeners; draws nothing.
package com.yandex.mapkit.map;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);
    private boolean rotateGesturesEnabled = true;

    public Map() {
        mapObjects.parent = mapObjects;  // the root collection holds itself
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // the camera jumps at once; the listeners hear of it from the main loop as from a real map
    public void move(CameraPosition position) {
        cameraPosition = position;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraListener l : new ArrayList<>(cameraListeners))
                l.onCameraPositionChanged(this, position, CameraUpdateSource.APPLICATION, true);
        });
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
