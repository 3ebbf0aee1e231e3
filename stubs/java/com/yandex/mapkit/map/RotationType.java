// Stand-in for Yandex MapKit (com.yandex.mapkit.map.RotationType).
package com.yandex.mapkit.map;

public enum RotationType {
    NO_ROTATION, ROTATE
}
