// Stand-in for Yandex MapKit (com.yandex.mapkit.MapKitFactory): nothing to set up without the native library.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static final MapKit INSTANCE = new MapKit();

    public static void setApiKey(String apiKey) {
    }

    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return INSTANCE;
    }
}
