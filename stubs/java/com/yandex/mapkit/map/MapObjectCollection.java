// Stand-in for Yandex MapKit (com.yandex.mapkit.map.MapObjectCollection): keeps its objects in a list.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    private final List<MapObject> objects = new ArrayList<>();

    MapObjectCollection() {
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image, IconStyle style) {
        return add(new PlacemarkMapObject(point, image, style));
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        return add(new PolylineMapObject(polyline));
    }

    public MapObjectCollection addCollection() {
        return add(new MapObjectCollection());
    }

    // what the collection holds, for a test to look at as a user looks at the map
    public List<MapObject> getObjects() {
        return new ArrayList<>(objects);
    }

    public void remove(MapObject mapObject) {
        objects.remove(mapObject);
    }

    public void clear() {
        objects.clear();
    }

    private <T extends MapObject> T add(T mapObject) {
        mapObject.parent = this;
        objects.add(mapObject);
        return mapObject;
    }
}
