// Stand-in for Yandex MapKit (com.yandex.mapkit.geometry.Polyline).
package com.yandex.mapkit.geometry;

import java.util.List;

public class Polyline {
    private List<Point> points;

    public Polyline(List<Point> points) {
        this.points = points;
    }
}
