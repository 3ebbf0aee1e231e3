/*
 * Write-only request body: callers fill it through setters, and Gson turns the fields into JSON
 * keys; there are no getters.
 */
package org.ta.easy.favaddclass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body of the set_favorite_addresses POST; "id" is sent only when an existing favourite is edited
public class SetEdClass {

    @SerializedName("command")
    @Expose
    private String command;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("id_taxi")
    @Expose
    private int idTaxi;
    /**
     * Boxed, so it stays null until setId is called; idTaxi, an int, is 0 until set.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Address2 carries the AddressFav fields plus the favourite type under "address".
     */
    @SerializedName("address")
    @Expose
    private Address2 address;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdTaxi(int idTaxi) {
        this.idTaxi = idTaxi;
    }

    /**
     * Takes an int and boxes it, so once this is called the id can't go back to null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(Address2 address) {
        this.address = address;
    }

}
