package org.ta.easy.map;

// Raster tile servers with their URL templates
public enum Tiles {
    VISICOM("https://tms1.visicom.ua/2.0.0/planet3/base/{z}/{x}/{y}.png");

    private final String mUrl;

    Tiles(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
