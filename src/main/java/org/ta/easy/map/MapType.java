package org.ta.easy.map;

// Map tiles a taxi service asks for ("map_tiles_type" of the login setup, the code is the ordinal)
public enum MapType {
    GOOGLE, VISICOM, OSM, OSMPERSONAL, OSMCUSTOMTILE, YANDEX;

    public static MapType getNewMapType(int code) {
        return code >= 0 && code < values().length ? values()[code] : OSM;
    }
}
