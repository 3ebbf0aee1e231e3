package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Alert_pref {

    @SerializedName("item")
    @Expose
    getItem item;

    public getItem getItem() {
        return item;
    }

    public void setItem(getItem item) {
        this.item = item;
    }

}
