/*
 * Drives the address search screen with Robolectric in two ways. From the pick-up map, a searched
 * pick-up recentres the map and a searched destination reaches OrderActivity as JSON with both
 * streets and the route point; an unmatched text leads on to the add-address screen. On its own, a
 * street chosen without a house number is kept in the field so the number can be typed. Each step
 * starts a screen for a result, opens it, waits for the search to list a row, and hands the
 * finished screen's result intent back to the map with receiveResult.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.order_activity.OrderActivity;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteAddressTest {

    @Test
    public void aDestinationFoundByTheSearchGoesToTheOrder() throws Exception {
        Activity map = Screens.openPickUpMap("+380501110001");
        map.findViewById(R.id.satrtlin).performClick(); // the pick-up searched first: the map centres on it, and it stays the pick-up
        // getNextStartedActivityForResult takes the intent the click just started; the search
        // screen is opened with it, and its answer is later returned against it.
        ShadowActivity.IntentForResult pickUp = shadowOf(map).getNextStartedActivityForResult();
        Activity pickUpSearch = Screens.open(pickUp.intent);
        ((EditText) pickUpSearch.findViewById(R.id.autoCompleteTextView1)).setText("Nikolska");
        assertTrue(Screens.await(() -> Screens.click(pickUpSearch, "Nikolska 25"), 5000));
        // Choosing a row finishes the search screen, and only then does its result intent hold the
        // chosen address.
        assertTrue(Screens.await(pickUpSearch::isFinishing, 5000));
        shadowOf(map).receiveResult(pickUp.intent, Activity.RESULT_OK, shadowOf(pickUpSearch).getResultIntent());
        // The pick-up map centres exactly on the chosen pick-up's coordinates, compared by LatLng
        // equality.
        assertEquals(new LatLng(46.9708, 31.9917), Screens.map(map).getCameraPosition().target);
        // The test idles 2000 ms before reading the address line, so the line has been redrawn
        // after the camera moved.
        Screens.idle(2000);
        assertTrue(Screens.texts(map).contains("textstart: Nikolska 25"));

        map.findViewById(R.id.search_lin).performClick();
        ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        // The destination search is started for a result under
        // AutoCompleteAddress.REQUEST_CODE_OK.
        assertEquals(AutoCompleteAddress.REQUEST_CODE_OK, search.requestCode);
        Activity screen = Screens.open(search.intent);
        EditText text = screen.findViewById(R.id.autoCompleteTextView1);

        text.setText("Ve"); // two letters: the server is not asked
        Screens.idle(500);
        // After 500 ms the two-letter text has listed nothing; the six letters of "Velyka" are
        // enough to list the row.
        assertFalse(Screens.texts(screen).contains("Velyka Morska 45"));
        text.setText("Velyka");
        assertTrue(Screens.await(() -> Screens.click(screen, "Velyka Morska 45"), 5000)); // the row, once the search lists it
        assertTrue(Screens.await(screen::isFinishing, 5000));

        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK, result);
        // With both pick-up and destination set, the map moves on to OrderActivity without any
        // click; Screens.next waits up to 2000 ms for that intent.
        Intent order = Screens.next(2000);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The order travels as Gson JSON in the SET_CURRENT_STATE_OF_ORDER extra, with road 0 the
        // pick-up and road 1 the destination.
        Order sent = new Gson().fromJson(order.getStringExtra("SET_CURRENT_STATE_OF_ORDER"), Order.class);
        assertEquals("Nikolska", sent.getRoad(0).getStreet());
        assertEquals("Velyka Morska", sent.getRoad(1).getStreet());
        // Route point 1 carries the destination's latitude, matched within 1e-6.
        assertEquals(46.9690, sent.get_route().get(1).latitude, 1e-6);

        // that destination changed for an address the search does not know, put where I am
        map.findViewById(R.id.search_lin).performClick();
        ShadowActivity.IntentForResult again = shadowOf(map).getNextStartedActivityForResult();
        Activity unknown = Screens.open(again.intent);
        ((EditText) unknown.findViewById(R.id.autoCompleteTextView1)).setText("Shevchenka 7");
        // For an unknown text the search lists a "Nothing found" row; answering with it makes the
        // map start the screen for adding a new address.
        assertTrue(Screens.await(() -> Screens.click(unknown, "Nothing found"), 5000));
        shadowOf(map).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(unknown).getResultIntent());
        Activity add = Screens.open(shadowOf(map).getNextStartedActivityForResult().intent);
        Screens.idle(1000);
        // That screen's my-location behaviour is checked by the helper shared with
        // AddFindNewActivityTest.
        AddFindNewActivityTest.myLocationMovesTheMap(add);
    }

    @Test
    public void aStreetWithoutAHouseStaysInTheFieldForTheNumber() throws Exception {
        // Signs in with an empty JSON object and sets the autocomplete roads flag to 1, under
        // which the search lists a bare street row.
        Screens.signIn("+380501110007", "{}");
        TaxiService.getInstance().setAutoC_roads(1);
        Activity screen = Screens.open(new Intent(Screens.app(), AutoCompleteAddress.class));
        EditText text = screen.findViewById(R.id.autoCompleteTextView1);
        text.setText("Velyka");
        // The trailing newline in the match makes sure the row is the bare street and not "Velyka
        // Morska 45".
        assertTrue(Screens.await(() -> Screens.texts(screen).contains("textstart: Velyka Morska\n"), 5000));
        assertTrue(Screens.click(screen, "Velyka Morska"));

        // Instead of finishing, the screen puts the street with a trailing space in the field and
        // shows the ready button, so the house number can be typed after it.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.ready).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Velyka Morska ", text.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
