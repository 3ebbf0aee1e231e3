/*
 * Holds a named map point with an id, coordinates and a distance, built directly or from JSON
 * where missing keys default to 0 or an empty name.
 */
package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelPoint {
    private final int _id;
    private final double _lat;
    private final double _lng;
    private String _name = "";
    private final double _distance;

    public ModelPoint(final int id, final double lat, final double lng, final String name, final double distance) {
        _id = id;
        _lat = lat;
        _lng = lng;
        _name = name;
        _distance = distance;
    }

    public ModelPoint(JSONObject point) throws JSONException {
        this(point.optInt("id", 0), point.optDouble("lat", 0), point.optDouble("lng", 0), point.optString("name", ""), point.optDouble("dist", 0));
    }

    public int getId() {
        return _id;
    }

    public LatLng getLatLng() {
        return new LatLng(_lat, _lng);
    }

    public String getName() {
        return _name;
    }

    public double getDistance() {
        return _distance;
    }

    /**
     * Scales the stored distance by 1000, so 1.25 gives 1250.0.
     */
    public double getDistanceInMeter() {
        return _distance * 1000;
    }

    public boolean isEmpty() {
        // Counts as empty when the id and both coordinates are all zero, or when the name is empty
        // even if the coordinates are set.
        return (_id == 0 && _lng == 0 && _lat == 0) || _name.isEmpty();
    }
}
