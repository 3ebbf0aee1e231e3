package org.ta.easy.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

// Draws each tile on a canvas twice the source size from the four tiles of the next zoom: sharp on dense screens
public class CanvasTileProvider implements TileProvider {
    static final int SIZE = 256;
    private final UrlTileProvider mSource;

    public CanvasTileProvider(UrlTileProvider source) {
        mSource = source;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Bitmap tile = Bitmap.createBitmap(SIZE * 2, SIZE * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        boolean drawn = false;
        for (int i = 0; i < 4; i++) {
            drawn |= draw(canvas, 2 * x + i % 2, 2 * y + i / 2, zoom + 1, i % 2 * SIZE, i / 2 * SIZE);
        }
        // null: nothing could be loaded now, the map asks again later
        return drawn ? toTile(tile) : null;
    }

    // Draws the source tile x/y/zoom with its top left corner at left/top
    protected boolean draw(Canvas canvas, int x, int y, int zoom, int left, int top) {
        URL url = mSource.getTileUrl(x, y, zoom);
        if (url == null) return false;
        try (InputStream in = url.openStream()) {
            Bitmap part = BitmapFactory.decodeStream(in);
            if (part == null) return false;
            canvas.drawBitmap(part, null, new Rect(left, top, left + SIZE, top + SIZE), null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected Tile toTile(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(bitmap.getWidth(), bitmap.getHeight(), out.toByteArray());
    }
}
