/*
 * Map variant that replaces the Google base map with OsmAnd tiles fetched by URL template; it
 * differs from the base GoogleMaps only in overrideTiles.
 */
package org.ta.easy.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.ta.easy.activity.BaseMapActivity;

public final class tilesOpenStreetMaps extends GoogleMaps {
    /**
     * Constructor
     *
     * @param activity - activity view interface
     */
    public tilesOpenStreetMaps(Context context, BaseMapActivity activity) {
        super(context, activity);
    }

    public tilesOpenStreetMaps(Context context, BaseMapActivity activity, int _iType) {
        super(context, activity, _iType);
    }


    @Override
    public void overrideTiles() {
        super.overrideTiles();
        // With MAP_TYPE_NONE no Google base imagery is drawn, so the OsmAnd overlay is the only
        // map layer.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        String sURL = "https://tile.osmand.net/hd/{z}/{x}/{y}.png";
        UrlTileProviderCustom tiles = new UrlTileProviderCustom(512,512, sURL);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tiles));
    }
}
