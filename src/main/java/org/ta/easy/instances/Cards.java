/*
 * Gson model of a saved card: its number string and the "default" flag.
 */
package org.ta.easy.instances;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// A saved payment card of the client
public class Cards {
    @SerializedName("card_number")
    @Expose
    private String cardNumber;

    /**
     * The Java name differs because default is a keyword; false when the key is absent.
     */
    @SerializedName("default")
    @Expose
    private boolean isDefault;

    public String getCardNumber() {
        return cardNumber;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
