/*
 * Gson model of the taxi service list, read through getTaxiList.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

// The service list: {"taxi_list": [Taxi, ...]}
public class CompanyService {
    @SerializedName("taxi_list")
    @Expose
    private List<Taxi> taxiList;

    /**
     * Returns null when the answer has no "taxi_list", because the field has no initial value.
     */
    public List<Taxi> getTaxiList() {
        return taxiList;
    }
}
