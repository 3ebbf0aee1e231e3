/*
 * Map variant that turns off Google's base map and shows Visicom tiles from
 * UrlTileProviderVisicom, drawn through a CanvasTileProvider wrapper.
 */
package org.ta.easy.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.ta.easy.activity.BaseMapActivity;

public final class tilesVisicomMaps extends GoogleMaps {
    /**
     * Constructor
     *
     * @param activity - activity view interface
     */
    public tilesVisicomMaps(Context context, BaseMapActivity activity) {
        super(context, activity);
    }

    public tilesVisicomMaps(Context context, BaseMapActivity activity, int _iType) {
        super(context, activity, _iType);
    }


    @Override
    public void overrideTiles() {
        super.overrideTiles();


        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderVisicom tiles = new UrlTileProviderVisicom(256,256, Tiles.VISICOM);

        // The overlay is given the CanvasTileProvider that wraps the URL provider, not the URL
        // provider itself.
        CanvasTileProvider canvasTileProvider = new CanvasTileProvider(tiles);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(canvasTileProvider));
    }
}
