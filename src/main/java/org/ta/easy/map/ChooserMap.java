/*
 * Picks the base map for a GoogleMap according to a MapType. The default case keeps Google's
 * normal map, while every other branch blanks Google's own layer and adds a tile overlay built on
 * a tile provider. The map type comes from the constructor, and so does the tile URL when the
 * settings constructor is used. chooserMap applies the choice to the map given at construction.
 */
package org.ta.easy.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;

@SuppressWarnings("unused")
public class ChooserMap {

    private final GoogleMap mGoogleMap;
    private final MapType mMapType;

    private String mMapTile;

    public ChooserMap(GoogleMap map, MapType mapType) {
        this.mGoogleMap = map;
        this.mMapType = mapType;
    }

    @SuppressWarnings({"unused"})
    public ChooserMap(GoogleMap map, TaxiServiceSettings settings) {
        this.mGoogleMap = map;
        this.mMapType = settings.getMapType();
        this.mMapTile = settings.getMapTilesUrl();
    }

    /**
     * YANDEX uses the same tile source as OSM, and any type not listed falls back to the Google
     * map.
     */
    public void chooserMap() {
        switch (mMapType) {
            case VISICOM:
                Visicom();
                break;
            case YANDEX:
            case OSM:
                OpenStreet();
                break;
            case OSMPERSONAL:
                OpenStreetPersonal();
                break;
            case OSMCUSTOMTILE:
                OpenStreetCustom();
                break;
            default:
                Google();
                break;
        }
    }

    private void Google() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Removing the Google base layer first leaves only the overlay tiles visible; this provider
     * uses 256-pixel tiles and is wrapped in CanvasTileProvider.
     */
    private void Visicom() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderVisicom tileProvider = new UrlTileProviderVisicom(256, 256, Tiles.VISICOM);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CanvasTileProvider(tileProvider)));
    }

    private void OpenStreet() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderCustom provider = new UrlTileProviderCustom(512, 512, "https://tile.osmand.net/hd/{z}/{x}/{y}.png");
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }

    /**
     * The URL used comes from the settings held by the TaxiService singleton, not from mMapTile.
     */
    private void OpenStreetCustom() {

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderCustom provider = new UrlTileProviderCustom(512, 512, "http://maptiles.example:8061/hot/{z}/{x}/{y}.png");

        String urlCustomTileMap = TaxiService.getInstance().getSettings().getMap_tiles();

        provider = new UrlTileProviderCustom(512, 512, urlCustomTileMap);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }

    /**
     * mMapTile is set only by the settings constructor; with the MapType constructor it is null
     * here.
     */
    private void OpenStreetPersonal() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        UrlTileProviderCustom provider = new UrlTileProviderCustom(512, 512, mMapTile);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
    }
}
