package org.ta.easy.map;

import java.net.URL;

// Visicom serves TMS tiles: the y axis counts from the south
public class UrlTileProviderVisicom extends UrlTileProviderCustom {

    public UrlTileProviderVisicom(int width, int height, Tiles tiles) {
        super(width, height, tiles.getUrl());
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        return super.getTileUrl(x, (1 << zoom) - 1 - y, zoom);
    }
}
