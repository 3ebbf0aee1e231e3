package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// get_price "discount": type 1 = value in percent
public class Discount {
    @SerializedName("type")
    @Expose
    private Integer type;

    @SerializedName("value")
    @Expose
    private Double value;
}
