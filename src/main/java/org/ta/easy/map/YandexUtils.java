package org.ta.easy.map;

// Yandex raster tiles use the elliptical Mercator projection (WGS 84 ellipsoid)
public final class YandexUtils {
    private static final double E = 0.0818191908426;

    // Global pixel {y, x} of a point at a zoom, 256 pixels a tile
    public static double[] getMapPixelFromCoordinates(double lat, double lon, int zoom) {
        double beta = Math.toRadians(lat);
        double phi = (1 - E * Math.sin(beta)) / (1 + E * Math.sin(beta));
        double theta = Math.tan(Math.PI / 4 + beta / 2) * Math.pow(phi, E / 2);
        double rho = Math.pow(2, zoom + 8) / 2;
        return new double[]{rho * (1 - Math.log(theta) / Math.PI), rho * (1 + lon / 180)};
    }

    // Tile {y, x} that holds a point
    public static long[] getMapTileFromCoordinates(double lat, double lon, int zoom) {
        double[] pixel = getMapPixelFromCoordinates(lat, lon, zoom);
        return new long[]{(long) Math.floor(pixel[0] / 256), (long) Math.floor(pixel[1] / 256)};
    }
}
