package org.ta.easy.favaddclass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// The "address" of a set_favorite_addresses request: AddressFav plus the favourite's type
public class Address2 extends AddressFav {

    @SerializedName("type")
    @Expose
    private String type;

    public void setType(String type) {
        this.type = type;
    }

}
