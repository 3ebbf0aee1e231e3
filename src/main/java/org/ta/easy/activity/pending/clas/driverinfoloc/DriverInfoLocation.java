/*
 * Gson model of the driver-location answer for an order, with nested GetDriverLocationByOrder,
 * Data, Location and Route classes that only expose getters. isDriverPolylineNull walks the whole
 * chain, so callers can test for a usable route without doing their own null checks.
 */
package org.ta.easy.activity.pending.clas.driverinfoloc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Answer {"get_driver_location_by_order": {"data": {"location": {...}, "route": {"polyline": ..}}}}
public class DriverInfoLocation {
    @SerializedName("get_driver_location_by_order")
    @Expose
    private GetDriverLocationByOrder getDriverLocationByOrder;

    public GetDriverLocationByOrder getGetDriverLocationByOrder() {
        return getDriverLocationByOrder;
    }

    // true when there is no road from the driver to the client
    public boolean isDriverPolylineNull() {
        // Each link is checked before the next one is read, so a missing object at any depth, or a
        // polyline that is blank after trim, returns true instead of throwing.
        return getDriverLocationByOrder == null || getDriverLocationByOrder.data == null
                || getDriverLocationByOrder.data.route == null || getDriverLocationByOrder.data.route.polyline == null
                || getDriverLocationByOrder.data.route.polyline.trim().isEmpty();
    }

    public static class GetDriverLocationByOrder {
        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        @SerializedName("location")
        @Expose
        private Location location;

        @SerializedName("route")
        @Expose
        private Route route;

        public Location getLocation() {
            return location;
        }

        public Route getRoute() {
            return route;
        }
    }

    public static class Location {
        @SerializedName("lat")
        @Expose
        private double lat;

        @SerializedName("lng")
        @Expose
        private double lng;

        /**
         * Gson keeps this 0.0 when the key is absent, but an explicit JSON null replaces it, so
         * getBearing can still return null.
         */
        @SerializedName("bearing")
        @Expose
        private Double bearing = 0.0;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public Double getBearing() {
            return bearing;
        }
    }

    public static class Route {
        @SerializedName("polyline")
        @Expose
        private String polyline;

        public String getPolyline() {
            return polyline;
        }
    }
}
