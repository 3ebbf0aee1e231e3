/*
 * Builds each tile URL by putting the zoom, x and y into a template. A null, blank or malformed
 * template yields null, which UrlTileProvider treats as no tile.
 */
package org.ta.easy.map;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

// Tiles from a URL template with {z}, {x} and {y}; no template, no tiles
public class UrlTileProviderCustom extends UrlTileProvider {
    private final String mTemplate;

    public UrlTileProviderCustom(int width, int height, String template) {
        super(width, height);
        mTemplate = template;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Trimmed for both the check and the build, so spaces around the template don't break the
        // URL.
        if (mTemplate == null || mTemplate.trim().isEmpty()) return null;
        try {
            // For example, ".../{z}/{x}/{y}.png" with zoom 5, x 18 and y 11 gives
            // ".../5/18/11.png".
            return new URL(mTemplate.trim()
                    .replace("{z}", String.valueOf(zoom))
                    .replace("{x}", String.valueOf(x))
                    .replace("{y}", String.valueOf(y)));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
