/*
 * Checks that a destination chosen on the map from the pick-up screen becomes the map's centre in
 * the order. The search screen's chose_in_map answer leads the pick-up map to start
 * MapAddressEdit; its camera is moved to a point, and its confirm button returns that point. The
 * pick-up map then starts the next screen with an order whose destination carries the server's
 * place name for the point. The order's route lists the pick-up and then the destination, matching
 * the road list.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.Order;

@RunWith(RobolectricTestRunner.class)
public class MapAddressEditTest {

    @Test
    public void theMapCentreBecomesTheDestination() throws Exception {
        Activity map = Screens.openPickUpMap("+380501110002");
        map.findViewById(R.id.search_lin).performClick();
        ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        Activity searchScreen = Screens.open(search.intent);
        searchScreen.findViewById(R.id.chose_in_map).performClick();
        shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());

        ShadowActivity.IntentForResult edit = shadowOf(map).getNextStartedActivityForResult();
        // The answer from chose_in_map makes the pick-up map start MapAddressEdit for a result.
        assertEquals(MapAddressEdit.class.getName(), edit.intent.getComponent().getClassName());
        Activity screen = Screens.open(edit.intent);
        Screens.idle(1000);
        // 46.9690, 31.9963 is where the server names Velyka Morska 45, and the address line must
        // show that name before confirming.
        Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9690, 31.9963), 16));
        assertTrue(Screens.await(() -> Screens.texts(screen).contains("textstart: Velyka Morska 45"), 5000));
        screen.findViewById(R.id.btnAction).performClick();
        // Confirming finishes the screen at once, with the point as its result.
        assertTrue(screen.isFinishing());

        shadowOf(map).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // With both addresses set, the map starts the next screen by itself within 2000 ms.
        Intent order = Screens.next(2000);
        Order sent = new Gson().fromJson(order.getStringExtra("SET_CURRENT_STATE_OF_ORDER"), Order.class);
        assertEquals("Velyka Morska 45", sent.getRoad(1).get_PlaceName()); // the server's point there
        assertEquals(List.of(new LatLng(sent.getRoad(0).getLatitude(), sent.getRoad(0).getLongitude()), new LatLng(46.9690, 31.9963)),
                sent.get_route()); // the route in step with the road
    }
}
