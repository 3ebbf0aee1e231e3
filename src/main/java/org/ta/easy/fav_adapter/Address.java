package org.ta.easy.fav_adapter;

import org.ta.easy.favaddclass.Geocode;

// The decoded address of map_autocomplete_decode: the same fields as favaddclass.Geocode
public class Address extends Geocode {
}
