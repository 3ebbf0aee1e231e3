package org.ta.easy.instances.clas;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// setup "additionalCost": whether the client may add to the price of a pending order, and the fixed sums offered
public class AdCos {
    @SerializedName("use")
    private boolean use;

    @SerializedName("buttons")
    private List<Double> buttons = new ArrayList<>();

    public boolean getUse() {
        return use;
    }

    public List<Double> getButtons() {
        return buttons;
    }
}
