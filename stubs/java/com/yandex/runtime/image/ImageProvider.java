// Stand-in for Yandex MapKit runtime (com.yandex.runtime.image.ImageProvider): nothing is drawn, so it holds no image.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageProvider {
    private ImageProvider() {
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider();
    }

    public static ImageProvider fromBitmap(Bitmap image) {
        return new ImageProvider();
    }
}
