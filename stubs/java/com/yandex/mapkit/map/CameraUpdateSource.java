// Stand-in for Yandex MapKit (com.yandex.mapkit.map.CameraUpdateSource).
package com.yandex.mapkit.map;

public enum CameraUpdateSource {
    GESTURES, APPLICATION
}
