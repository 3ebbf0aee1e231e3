package org.ta.easy.autocomplete;

// The geocode of MapAutocomplete: the same object as favaddclass.Geocode
public class Geocode extends org.ta.easy.favaddclass.Geocode {
}
