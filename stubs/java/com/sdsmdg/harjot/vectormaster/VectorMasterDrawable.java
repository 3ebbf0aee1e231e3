// Stand-in for VectorMaster (com.sdsmdg.harjot.vectormaster): wraps the platform vector drawable; a path's fill colour tints the whole drawable.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.graphics.drawable.DrawableWrapper;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class VectorMasterDrawable extends DrawableWrapper {
    public VectorMasterDrawable(Context context, int resId) {
        super(context.getDrawable(resId).mutate());
    }

    public PathModel getPathModelByName(String name) {
        return new PathModel(getDrawable());
    }
}
