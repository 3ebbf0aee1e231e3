/*
 * Map variant that shows Yandex tiles over a Google map whose base imagery is turned off. Google
 * requests tiles by x, y and zoom in its Web Mercator grid. CustomUrlTileProvider turns each
 * request back into the tile corner's latitude and longitude, has YandexUtils map that point to a
 * Yandex tile, and fills the URL template. Ko, langtoTileX and lattoTileY are not called within
 * this class.
 */
package org.ta.easy.map;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import org.ta.easy.activity.BaseMapActivity;

public final class tilesYandexMaps extends GoogleMaps {
    /**
     * Constructor
     *
     * @param activity - activity view interface
     */
    public tilesYandexMaps(Context context, BaseMapActivity activity) {
        super(context, activity);
    }

    public tilesYandexMaps(Context context, BaseMapActivity activity, int _iType) {
        super(context, activity, _iType);
    }

    class CustomUrlTileProvider extends UrlTileProvider {
        private final String baseUrl;

        CustomUrlTileProvider(int width, int height, String baseUrl) {
            super(width, height);
            this.baseUrl = baseUrl;
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            // tile2lat and tile2long give the north-west corner of Google tile (x, y); element 1
            // of the result fills {x} and element 0 fills {y}.
            long[] ty=YandexUtils.getMapTileFromCoordinates( tile2lat(y ,zoom) ,  tile2long(x ,zoom),  zoom );
            try {
                Log.e("Yandex", "tile >>>> " + baseUrl);
                String url = baseUrl
                        .replace("{z}", String.valueOf(zoom))
                        .replace("{x}", String.valueOf( ty[1]))
                        .replace("{y}", String.valueOf( ty[0]) );

                Log.e("Yandex", "tile >> " +  url);
                return new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Returning null from getTileUrl tells the map API that there is no tile for this
            // position.
            return null;
        }
    }

    @Override
    public void overrideTiles() {
        super.overrideTiles();
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        String sURL = "https://vec03.maps.yandex.net/tiles?l=map&v=18.06.07-0&x={x}&y={y}&z={z}";
        // 256 by 256 is the tile size in pixels handed to UrlTileProvider.
        CustomUrlTileProvider urlTileProvider = new CustomUrlTileProvider(256, 256, sURL);
        mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new CanvasTileProviderYandex(urlTileProvider)));
    }

    public double tile2long(int x,int z)
    {
        // Longitude of the tile's west edge: for example x=1, z=1 gives 1/2*360-180 = 0.
        return (x/Math.pow(2.0,z)*360.0-180);
    }
    public double tile2lat(int y,int z)
    {
        // Inverse Web Mercator: the latitude of the tile's north edge is atan(sinh(n)); for y=0,
        // n=π, which gives about 85.05°.
        double n=Math.PI-(2.0*Math.PI*y)/Math.pow(2.0,z);
        return (180.0/Math.PI*Math.atan(0.5*(Math.exp(n)-Math.exp(-n))));
    }

    public double Ko(double latitude, double longitude) {
        double Uo, Dy, PHIi, Ko;
        double dSmallAxis= 6356752;
        double dBigAxis= 6378137;
        PHIi = (2.0 * Math.PI * (latitude - 2)) / 360.0;
        // Dy becomes the ellipsoid's first eccentricity, sqrt(a²-b²)/a, from the two semi-axes
        // above.
        Dy = Math.sqrt (((dBigAxis * dBigAxis) - (dSmallAxis * dSmallAxis)));
        Dy = (Dy)/dBigAxis ;
        Uo = (dBigAxis * Math.log( Math.tan((PHIi / 2) + (Math.PI / 4) )));
        Uo = Uo /(Math.log( Math.tan((PHIi / 2) + (Math.PI / 4)) * Math.pow(((1 - (Math.sin(PHIi) * Dy))/(1 + (Math.sin(PHIi) * Dy))) ,(Dy / 2))) * dBigAxis);
        Ko = Uo;
        return Ko;
    }

    public int langtoTileX(Double longitude, int zoom) {
        // Example: zoom 1 and longitude -180 give (256 - 256)/256 = 0, while longitude 0 gives
        // 256/256 = 1. The int cast drops any fraction.
        return (int) (Math.round(256.0 * Math.pow(2,(zoom-1)) + (longitude*((256.0*Math.pow(2,(zoom)))/360))) / 256.0);
    }
    public int lattoTileY(Double latitude, int zoom) {
        Double yClip = Math.sin(latitude*Math.PI/180);
        // sin(latitude) is clamped to ±0.9999 so the log below stays finite near the poles.
        if (yClip<-.9999) {
            yClip = -0.9999;
        }

        if (yClip>0.9999) {
            yClip = 0.9999;
        }
        // Only the half-world offset is rounded; for example zoom 1 and latitude 0 give log(1)=0
        // and (256+0)/256 = 1.
        return (int)((Math.round(256.0 * Math.pow(2,(zoom-1)))
                + Math.log((yClip + 1) / (1 - yClip)) * 0.5 * ((256.0 * -Math.pow(2,zoom)) / (2 * Math.PI))) / 256);
    }
}
