/*
 * Callback through which AdressInfoDialog returns its title and the trimmed building, entrance and
 * apartment values.
 */
package org.ta.easy.activity.order_activity.dialogs;

public interface AdressInfoInterface {
    void setContata(String Title, String housing, String entrance, String room);
}
