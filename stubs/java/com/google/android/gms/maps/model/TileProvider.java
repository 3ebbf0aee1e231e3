// Stand-in for Google Maps (com.google.android.gms.maps.model.TileProvider).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
