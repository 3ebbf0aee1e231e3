// Stand-in for Yandex MapKit (com.yandex.mapkit.map.MapWindow): only passed on to createUserLocationLayer.
package com.yandex.mapkit.map;

public class MapWindow {
}
