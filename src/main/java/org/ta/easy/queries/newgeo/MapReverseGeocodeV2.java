package org.ta.easy.queries.newgeo;

import org.ta.easy.fav_adapter.Address_pre;

// One address of the server's geocoder {main, secondary, placeId, geocode}: the same object as Address_pre.
// A point made on the device has no place id, so it starts as "" (the favourites code trims it).
public class MapReverseGeocodeV2 extends Address_pre {

    public MapReverseGeocodeV2() {
        setPlaceId("");
    }
}
