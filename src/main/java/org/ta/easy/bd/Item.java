/*
 * Gson model of the item that Alert_pref wraps: an Integer id, a text under the JSON key
 * "reusable", and an updatedAt string.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The JSON key "reusable" fills textConfirm, and SerializedName, not the field name, fixes the
     * key, so renaming the field leaves the JSON unchanged.
     */
    @SerializedName("reusable")
    @Expose
    private String textConfirm;
    /**
     * Kept as a raw string with no date parsing.
     */
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTextConfirm() {
        return textConfirm;
    }

    public void setTextConfirm(String textConfirm) {
        this.textConfirm = textConfirm;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
