package org.ta.easy.activity.map_adress_pick_up;

import android.content.Context;
import android.content.ContextWrapper;

import org.ta.easy.map.iMap;

// Presenter of the pick-up screen; the map work is done by the map presenter of BaseMapActivity
public class PresenterPickUp extends ContextWrapper {

    public PresenterPickUp(Context context, iMap.ActivityView view) {
        super(context);
    }
}
