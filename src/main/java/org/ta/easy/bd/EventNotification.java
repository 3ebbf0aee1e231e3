/*
 * Gson model of one event notification. Gson fills each field from the JSON key of the same name,
 * and the class has only getters, so an instance is read-only once parsed.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// An event message of the service (login "eventNotifications")
public class EventNotification {
    /**
     * Boxed, so a missing "id" stays null; eventId and typeId are primitives and fall to 0
     * instead.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("eventId")
    @Expose
    private int eventId;

    @SerializedName("typeId")
    @Expose
    private int typeId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("body")
    @Expose
    private String body;

    @SerializedName("img")
    @Expose
    private String img;

    @SerializedName("reusable")
    @Expose
    private boolean reusable;

    /**
     * Kept as the raw string from the answer; nothing here parses it as a time.
     */
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("textConfirm")
    @Expose
    private String textConfirm;

    public Integer getId() {
        return id;
    }

    public int getEventId() {
        return eventId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImg() {
        return img;
    }

    /**
     * False when the answer has no "reusable" key.
     */
    public boolean getReusable() {
        return reusable;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getTextConfirm() {
        return textConfirm;
    }
}
