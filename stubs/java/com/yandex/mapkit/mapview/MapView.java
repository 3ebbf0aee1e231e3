// Stand-in for Yandex MapKit (com.yandex.mapkit.mapview.MapView): an empty view holding a Map stand-in; screen points use Web Mercator around the camera target.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapWindow;

public class MapView extends FrameLayout {
    private final Map map = new Map();
    private final MapWindow mapWindow = new MapWindow();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map getMap() {
        return map;
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public ScreenPoint worldToScreen(Point point) {
        CameraPosition c = map.getCameraPosition();
        // Unlike MapKit's projection, this one ignores the camera's azimuth and tilt. The world is
        // 256·2^zoom pixels wide, so at zoom 0 a point 90° east of the target lies 0.25 × 256 = 64
        // pixels right of the view's centre.
        double scale = 256 * Math.pow(2, c.getZoom());
        return new ScreenPoint((float) ((x(point) - x(c.getTarget())) * scale + width() / 2f),
                (float) ((y(point) - y(c.getTarget())) * scale + height() / 2f));
    }

    public Point screenToWorld(ScreenPoint point) {
        CameraPosition c = map.getCameraPosition();
        double scale = 256 * Math.pow(2, c.getZoom());
        double x = x(c.getTarget()) + (point.getX() - width() / 2f) / scale;
        double y = y(c.getTarget()) + (point.getY() - height() / 2f) / scale;
        return new Point(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double x(Point p) {
        return (p.getLongitude() + 180) / 360;
    }

    private static double y(Point p) {
        double sin = Math.sin(Math.toRadians(p.getLatitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    // before layout the view takes the screen's size
    private int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}
