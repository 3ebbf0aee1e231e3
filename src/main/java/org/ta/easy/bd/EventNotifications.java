/*
 * Gson wrapper for the "eventNotifications" array of an answer.
 */
package org.ta.easy.bd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventNotifications {
    /**
     * Starts as an empty list, so the getter returns an empty list when the key is absent.
     */
    @SerializedName("eventNotifications")
    @Expose
    private List<EventNotification> eventNotifications = new ArrayList<>();

    public List<EventNotification> getEventNotifications() {
        return eventNotifications;
    }
}
