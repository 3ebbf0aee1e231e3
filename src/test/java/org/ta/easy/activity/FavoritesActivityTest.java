/*
 * Exercises the favourites screen: setting home, work and other favourites through its search
 * screen or a point chosen on a map, editing them, and deleting one by swipe. Each change is
 * checked against the TaxiServer and the address search. A random phone per test, plus cleared
 * favourites, roads flag and shared order, gives each test an empty start. The favourites field
 * holds the screen under test; pick and answerOf open the screen it started for a result, choose a
 * row and return the finished screen's answer to it. server fetches the favourites through
 * GetFavoritesAdress and waits for its callback.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetFavoritesAdress;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private Activity favourites;

    @Before
    public void signIn() throws Exception {
        // As an int, 1000 + random * 8999 runs from 1000 to 9998, so the client is picked at
        // random from +380501111000 to +380501119998.
        Screens.signIn("+38050111" + (int) (1000 + Math.random() * 8999), "{}");
        // The cached favourites JSON, the roads flag and the shared order are static state that
        // other tests in the same process may have left set.
        TaxiService.getInstance().setJson_favorite(null);
        TaxiService.getInstance().setAutoC_roads(0);
        Order.getInstance().cleanAll();
    }

    // the screen the favourites screen started, opened; returns what it answers to it
    private Intent answerOf(Activity screen) throws InterruptedException {
        // The result intent is read only once the screen is finishing, that is, once it has
        // answered.
        assertTrue(Screens.await(screen::isFinishing, 5000));
        return shadowOf(screen).getResultIntent();
    }

    // searches the text on the favourites' search screen and picks the row
    private void pick(ShadowActivity.IntentForResult search, String text, String row) throws Exception {
        // Every pick must go through FavAvtocomActivity, the favourites' own search, and not
        // AutoCompleteAddress.
        assertEquals(FavAvtocomActivity.class.getName(), search.intent.getComponent().getClassName());
        Activity screen = Screens.open(search.intent);
        ((EditText) screen.findViewById(R.id.autoCompleteTextView1)).setText(text);
        assertTrue(Screens.await(() -> Screens.click(screen, row), 5000)); // the row, once the search lists it
        shadowOf(favourites).receiveResult(search.intent, Activity.RESULT_OK, answerOf(screen));
    }

    private String server() throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its answer back; success and failure
        // both fill it, so the wait ends either way.
        String[] answer = new String[1];
        new GetFavoritesAdress(Screens.app(), 1, org.ta.easy.instances.Customer.getInstance().getPhone(),
                org.ta.easy.instances.Customer.getInstance().getCode(), "en").getAutFav(new GetFavoritesAdress.CustomCallback() {
            @Override
            public void onSucess(String value) {
                answer[0] = value;
            }

            @Override
            public void onFailure(String error) {
                answer[0] = error;
            }
        });
        // If nothing answers within 5000 ms null is returned, and the caller's contains then
        // throws NullPointerException.
        Screens.await(() -> answer[0] != null, 5000);
        return answer[0];
    }

    @Test
    public void homeFoundBySearchIsSavedAndListedByTheAddressSearch() throws Exception {
        favourites = Screens.open(new Intent(Screens.app(), FavoritesActivity.class));
        // With no home yet, the home row reads "Add home".
        assertTrue(Screens.texts(favourites).contains("texthome: Add home"));
        favourites.findViewById(R.id.homelin).performClick();
        pick(shadowOf(favourites).getNextStartedActivityForResult(), "Admiralska", "Admiralska 4");

        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("texthome: Admiralska 4"), 5000));
        // The server's list now holds an entry typed home.
        assertTrue(server().contains("\"type\":\"home\""));
        Activity search = Screens.open(new Intent(Screens.app(), AutoCompleteAddress.class));
        // The address search lists the new home among its rows before anything is typed.
        assertTrue(Screens.texts(search).contains("textstart: Admiralska 4"));

        // the map's shortcut edits that home (the search opens on it), as the home row does
        int home = Screens.ask("get_favorite_addresses").getJSONArray("get_favorite_addresses").getJSONObject(0).getInt("id");
        // With goto_edit_home the screen starts its search at once, passing the current home in
        // "puter".
        favourites = Screens.open(new Intent(Screens.app(), FavoritesActivity.class).putExtra("fromMapPick", "goto_edit_home"));
        ShadowActivity.IntentForResult edit = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals("Admiralska 4", edit.intent.getStringExtra("puter"));
        pick(edit, "Nikolska", "Nikolska 25");
        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("texthome: Nikolska 25"), 5000));
        JSONArray saved = Screens.ask("get_favorite_addresses").getJSONArray("get_favorite_addresses");
        // There is still one favourite, with the same id, so the edit replaced the address in
        // place.
        assertEquals(1, saved.length());
        assertEquals(home, saved.getJSONObject(0).getInt("id"));
    }

    @Test
    public void aFavouriteIsAddedEditedAndDeletedBySwipe() throws Exception {
        favourites = Screens.open(new Intent(Screens.app(), FavoritesActivity.class));
        // addfavor adds a plain favourite, listed by its address rather than in the home or work
        // row.
        favourites.findViewById(R.id.addfavor).performClick();
        pick(shadowOf(favourites).getNextStartedActivityForResult(), "Pushkinska", "Pushkinska 70");
        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("Pushkinska 70"), 5000));

        // Tapping the listed favourite starts its edit through the same search.
        assertTrue(Screens.click(favourites, "Pushkinska 70"));
        pick(shadowOf(favourites).getNextStartedActivityForResult(), "Nikolska", "Nikolska 25");
        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("Nikolska 25"), 5000));
        // The server no longer has Pushkinska 70, so the edit replaced it instead of adding a
        // second entry.
        assertFalse(server().contains("Pushkinska 70"));
        favourites.findViewById(R.id.worklin).performClick(); // work set for the first time: added beside Nikolska 25
        pick(shadowOf(favourites).getNextStartedActivityForResult(), "Admiralska", "Admiralska 4");
        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("textwork: Admiralska 4"), 5000));
        assertTrue(Screens.texts(favourites).contains("Nikolska 25"));
        assertTrue(server().contains("Nikolska 25"));

        RecyclerView list = favourites.findViewById(R.id.list);
        // ItemTouchHelper keeps its callback in the private mCallback field. Reading it by
        // reflection and calling onSwiped on row 0 with LEFT does what a swipe would, without
        // simulating the gesture. The helper is taken as the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Row 0 is Nikolska 25, so the swipe removes it both from the list and from the server.
        assertTrue(Screens.await(() -> !Screens.texts(favourites).contains("Nikolska 25"), 5000));
        assertFalse(server().contains("Nikolska 25"));
    }

    @Test
    public void homeChosenOnTheMapFromTheMapShortcutIsSavedAsHome() throws Exception {
        // Puts a pick-up point at these coordinates on the shared order before the screen opens,
        // as on the map the shortcut is taken from.
        AddressPush pickup = new AddressPush();
        pickup.setLatitude(46.975484);
        pickup.setLongitude(31.99387);
        Order.getInstance().getRoad().add(pickup);
        favourites = Screens.open(new Intent(Screens.app(), FavoritesActivity.class).putExtra("fromMapPick", "goto_edit_home"));
        ShadowActivity.IntentForResult search = shadowOf(favourites).getNextStartedActivityForResult();
        Activity searchScreen = Screens.open(search.intent);
        // chose_in_map answers without any search, and the favourites screen then starts
        // EditFavActivity for the point.
        searchScreen.findViewById(R.id.chose_in_map).performClick();
        shadowOf(favourites).receiveResult(search.intent, Activity.RESULT_OK, answerOf(searchScreen));

        ShadowActivity.IntentForResult edit = shadowOf(favourites).getNextStartedActivityForResult();
        assertEquals(EditFavActivity.class.getName(), edit.intent.getComponent().getClassName());
        Activity map = Screens.open(edit.intent);
        Screens.idle(1000);
        Screens.map(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9712, 31.9920), 16)); // 50 m from Nikolska 25
        // The address line follows the camera to the server's nearest named point.
        assertTrue(Screens.await(() -> Screens.texts(map).contains("textstart: Nikolska 25"), 5000));
        // btnAction confirms, and the map finishes with the point as its answer.
        map.findViewById(R.id.btnAction).performClick();
        shadowOf(favourites).receiveResult(edit.intent, Activity.RESULT_OK, answerOf(map));

        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("texthome: Nikolska 25"), 5000));
        // The point chosen on the map is saved on the server as the home entry.
        assertTrue(server().contains("\"type\":\"home\""));
    }
}
