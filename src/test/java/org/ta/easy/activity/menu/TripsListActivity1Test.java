/*
 * Checks that the trips list shows a client's past rides from service 1. Two rides are made and
 * the screen opens as the drawer opens it. Its text dump must then hold two route rows, the car, a
 * time range and the price.
 */
package org.ta.easy.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.Screens;

@RunWith(RobolectricTestRunner.class)
public class TripsListActivity1Test {
    @Test
    public void thePastTripsAreListedWithRouteTimeCarAndPrice() throws Exception {
        Screens.signInToService1("+380501119003");
        Screens.ride(0);
        Screens.ride(0);
        // as the drawer of MapAddressPickUp opens it (openMenuActivityItem)
        Activity trips = Screens.open(new Intent(Screens.app(), TripsListActivity1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(Screens.await(() -> Screens.texts(trips).contains("trip_route"), 10000));
        String texts = Screens.texts(trips);
        // Splitting on the route text gives one piece more than its matches, so length minus 1
        // counts rows: two rides give 2.
        assertEquals(texts, 2, texts.split("trip_route: Soborna 12 → Pushkinska 70").length - 1);
        assertTrue(texts, texts.contains("trip_car: VW Touran grey, BE 1456 AA"));
        // (?s) lets .* cross the dump's line breaks; the time is a date with a start and an end
        // hour.
        assertTrue(texts, texts.matches("(?s).*trip_time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d:\\d\\d.*"));
        assertTrue(texts, texts.contains("trip_price: 110.0 UAH"));
    }
}
