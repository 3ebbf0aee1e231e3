package org.ta.easy.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.UrlTileProvider;

// Yandex tiles (elliptical Mercator) under Google's grid (spherical Mercator): the source gives the Yandex
// tile that holds the top left corner of a Google tile, so that tile and the one below are drawn shifted up
public class CanvasTileProviderYandex extends CanvasTileProvider {

    public CanvasTileProviderYandex(UrlTileProvider source) {
        super(source);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Latitude of the Google tile's top edge by inverse spherical Mercator: y = 0 gives about
        // 85.05°, y = 2^zoom / 2 gives 0.
        double n = Math.PI - 2.0 * Math.PI * y / Math.pow(2.0, zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        double lon = x / Math.pow(2.0, zoom) * 360.0 - 180;
        // The first returned pixel value, taken mod SIZE, is how far the corner lies into its
        // Yandex tile, used as the vertical offset.
        int shift = (int) (YandexUtils.getMapPixelFromCoordinates(lat, lon, zoom)[0] % SIZE);

        Bitmap tile = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        // Without the upper tile there is no tile at all. The lower one may fail and leave the
        // bottom strip blank.
        if (!draw(canvas, x, y, zoom, 0, -shift)) return null;
        draw(canvas, x, y + 1, zoom, 0, SIZE - shift);
        return toTile(tile);
    }
}
