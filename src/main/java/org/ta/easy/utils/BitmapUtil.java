/*
 * Turns drawable resources, vector ones included, into bitmaps and then into map marker
 * descriptors, optionally tinted and scaled. Every path renders through draw at the drawable's own
 * size and then scales with bitmapSizeByScale, so the scale factor is relative to that size.
 */
package org.ta.easy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

// Marker images from drawables (vector ones too), scaled and tinted
public class BitmapUtil {

    public Bitmap getBitmap(Context context, int drawableRes) {
        return draw(ContextCompat.getDrawable(context, drawableRes));
    }

    public BitmapDescriptor bitmapSizeByScale(Bitmap bitmap, float scale) {
        if (bitmap == null) return null;
        // Each side is rounded and kept at 1 pixel or more, e.g. 96 x 0.5 gives 48, and 96 x 0.001
        // rounds to 0 and becomes 1. A null bitmap gives a null descriptor.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public BitmapDescriptor bitmapSizeByScale(Context context, int drawableRes, float scale) {
        return bitmapSizeByScale(getBitmap(context, drawableRes), scale);
    }

    public BitmapDescriptor bitmapSizeByScale(Context context, int drawableRes, int colorRes, float scale) {
        // mutate gives this drawable its own state, so the tint does not carry over to other uses
        // of the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return bitmapSizeByScale(draw(drawable), scale);
    }

    private Bitmap draw(Drawable drawable) {
        // Drawables without an intrinsic size report -1. The clamp keeps createBitmap from failing
        // on that value and yields a 1x1 bitmap instead.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
