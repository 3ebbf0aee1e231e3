// Stand-in for VectorMaster (com.sdsmdg.harjot.vectormaster.models.PathModel): recolours the whole drawable it belongs to.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.drawable.Drawable;

public class PathModel {
    private final Drawable drawable;

    public PathModel(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setFillColor(int fillColor) {
        drawable.setTint(fillColor);
    }
}
