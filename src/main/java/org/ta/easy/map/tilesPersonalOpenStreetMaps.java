/*
 * Map variant that draws its tiles from a URL template supplied by the caller, with Google's base
 * map turned off.
 */
package org.ta.easy.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.ta.easy.activity.BaseMapActivity;

public class tilesPersonalOpenStreetMaps extends GoogleMaps {
    /**
     * Tile URL template given at construction; it is stored unchanged and used each time
     * overrideTiles runs.
     */
    private final String mPersonalTiles;

    /**
     * Constructor
     *
     * @param activity - activity view interface
     */
    public tilesPersonalOpenStreetMaps(Context context, BaseMapActivity activity, String sPersonalTiles) {
        super(context, activity);
        mPersonalTiles=sPersonalTiles;
    }

    public tilesPersonalOpenStreetMaps(Context context, BaseMapActivity activity, int _iType, String sPersonalTiles) {
        super(context, activity, _iType);
        mPersonalTiles=sPersonalTiles;
    }


    @Override
    public void overrideTiles() {
        super.overrideTiles();

        // No Google base tiles are drawn after this, so the personal overlay is the only map
        // imagery.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderCustom tiles = new UrlTileProviderCustom(512,512, mPersonalTiles);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tiles));
    }
}
