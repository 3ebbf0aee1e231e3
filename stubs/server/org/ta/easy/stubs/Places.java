// Stand-in for the brand's service list and the taxi services' servers: the stand-in's own small address list and its geometry.
package org.ta.easy.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {

    record Place(int id, int service, String city, String street, String home, String placeName, double lat, double lng) {
        String main() {
            return placeName.isEmpty() ? street + " " + home : placeName;
        }

        String secondary() {
            return placeName.isEmpty() ? city : street + " " + home + ", " + city;
        }
    }

    static final List<Place> ALL = new ArrayList<>();

    static {
        add(1, "Mykolaiv", "Soborna", "12", "", 46.9727, 31.9946);
        add(1, "Mykolaiv", "Velyka Morska", "45", "", 46.9690, 31.9963);
        add(1, "Mykolaiv", "Admiralska", "4", "", 46.9688, 31.9868);
        add(1, "Mykolaiv", "Nikolska", "25", "", 46.9708, 31.9917);
        add(1, "Mykolaiv", "Pushkinska", "70", "", 46.9652, 32.0085);
        add(1, "Mykolaiv", "Tsentralnyi Avenue", "98", "City Center", 46.9599, 32.0268);
        add(1, "Mykolaiv", "Pryvokzalna Square", "1", "Railway Station", 46.9563, 32.0482);
        add(2, "Chisinau", "Stefan cel Mare", "1", "", 47.0245, 28.8322);
        add(2, "Chisinau", "Pushkin", "22", "", 47.0275, 28.8330);
        add(2, "Chisinau", "Ismail", "88", "", 47.0180, 28.8440);
        add(2, "Chisinau", "Columna", "104", "", 47.0270, 28.8215);
        add(2, "Chisinau", "Dacia", "47", "", 46.9878, 28.8570);
        add(2, "Chisinau", "Dacia", "80", "Chisinau Airport", 46.9277, 28.9300);
    }

    private static void add(int service, String city, String street, String home, String placeName, double lat, double lng) {
        ALL.add(new Place(ALL.size() + 1, service, city, street, home, placeName, lat, lng));
    }

    static Place byId(String placeId) {
        for (Place p : ALL)
            if (("a" + p.id()).equals(placeId)) return p;
        return null;
    }

    // the service's places whose text holds every typed word
    static List<Place> search(int service, String text) {
        List<Place> found = new ArrayList<>();
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        for (Place p : ALL) {
            String hay = (p.street() + " " + p.home() + " " + p.placeName() + " " + p.city()).toLowerCase(Locale.ROOT);
            boolean all = p.service() == service;
            for (String w : words) all &= hay.contains(w);
            if (all) found.add(p);
        }
        return found;
    }

    // the service's places by distance from a point
    static List<Place> near(int service, double lat, double lng) {
        List<Place> list = new ArrayList<>();
        for (Place p : ALL)
            if (p.service() == service) list.add(p);
        list.sort(Comparator.comparingDouble(p -> km(lat, lng, p.lat(), p.lng())));
        return list;
    }

    // haversine distance in km
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // length of a route of {lat, lng} pairs in km
    static double length(List<double[]> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++)
            sum += km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        return sum;
    }

    // Google's encoded polyline
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // the point at a share (0..1) of the way along a route
    static double[] along(List<double[]> points, double share) {
        double target = length(points) * share, done = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            double step = km(a[0], a[1], b[0], b[1]);
            if (done + step >= target && step > 0) {
                double t = (target - done) / step;
                return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
            }
            done += step;
        }
        return points.get(points.size() - 1);
    }

    // compass bearing from a to b in degrees
    static int bearing(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
