/*
 * Gson model that holds one nested Item, read from and written under the JSON key "item".
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Alert_pref {

    @SerializedName("item")
    @Expose
    Item item;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

}
