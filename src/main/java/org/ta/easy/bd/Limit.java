/*
 * Min and max bounds that Gson fills from the JSON keys of the same names.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// get_price "bonus.limit" and "propose_price.limit"
public class Limit {
    @SerializedName("min")
    @Expose
    private Double min;

    @SerializedName("max")
    @Expose
    private Double max;
}
