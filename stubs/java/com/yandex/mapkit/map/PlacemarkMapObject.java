// Stand-in for Yandex MapKit (com.yandex.mapkit.map.PlacemarkMapObject).
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private float direction;
    private float opacity = 1;
    private ImageProvider icon;
    private IconStyle iconStyle;

    PlacemarkMapObject(Point geometry, ImageProvider icon, IconStyle iconStyle) {
        this.geometry = geometry;
        setIcon(icon, iconStyle);
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setIcon(ImageProvider icon, IconStyle style) {
        this.icon = icon;
        iconStyle = style;
    }

    public void setIconStyle(IconStyle style) {
        iconStyle = style;
    }
}
