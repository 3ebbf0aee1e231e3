/*
 * Tests how an address the search does not know reaches the route or the favourites through
 * AddFindNewActivity. Each test drives a caller screen (the pick-up map or the favourites) into
 * the search screen, where notFound types "Shevchenka 7" and picks "Nothing found"; that answer is
 * handed back to the caller with receiveResult, and the caller then asks for AddFindNewActivity
 * for a result. The test moves that screen's map (Google or Yandex, as the service's settings
 * choose), clicks a save button and hands its result back the same way. It then checks what the
 * caller produced: the order it starts next, or the favourites it lists and the ones the server
 * returns.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;

@RunWith(RobolectricTestRunner.class)
public class AddFindNewActivityTest {

    // types an address the stand-in does not know and picks "Nothing found"; returns the search's answer
    private static Intent notFound(Activity caller, ShadowActivity.IntentForResult search) throws Exception {
        // The search is built from the very intent the caller asked to start for a result.
        Activity screen = Screens.open(search.intent);
        ((EditText) screen.findViewById(R.id.autoCompleteTextView1)).setText("Shevchenka 7");
        // The "Nothing found" row appears only after the search, fed by the typed text, finds no
        // match; await keeps the looper and the background requests running for up to 5 s.
        assertTrue(Screens.await(() -> Screens.texts(screen).contains("Nothing found"), 5000));
        // Screens.click climbs from the text view to the nearest clickable parent, so the list row
        // that holds the text takes the click.
        assertTrue(Screens.click(screen, "Nothing found"));
        assertTrue(screen.isFinishing());
        // The result intent of the finished search is what the caller receives next.
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void anUnknownDestinationIsSavedAtTheMapPoint() throws Exception {
        // openPickUpMap returns only once the order holds exactly one road point, the pick-up, so
        // the saved address becomes road point 1.
        Activity map = Screens.openPickUpMap("+380501110005");
        map.findViewById(R.id.search_lin).performClick();
        ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        // Handing the search's answer back makes the map ask for AddFindNewActivity, read on the
        // next step.
        shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK, notFound(map, search));

        ShadowActivity.IntentForResult add = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(AddFindNewActivity.class.getName(), add.intent.getComponent().getClassName());
        Activity screen = Screens.open(add.intent);
        // The pause lets the new screen's map and requests settle before the my-location button is
        // tried.
        Screens.idle(1000);
        myLocationMovesTheMap(screen); // while the new point is not in the route yet
        // The camera is moved to 46.9650, 32.0000 as a drag would; the checks below expect the
        // saved point to be this camera target.
        Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9650, 32.0000), 16));
        Screens.idle(200);
        screen.findViewById(R.id.butt2).performClick();
        assertTrue(Screens.await(screen::isFinishing, 5000));

        // With the result back, the map starts its next screen with the order as JSON in
        // SET_CURRENT_STATE_OF_ORDER.
        shadowOf(map).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Intent order = Screens.next(2000);
        Order sent = new Gson().fromJson(order.getStringExtra("SET_CURRENT_STATE_OF_ORDER"), Order.class);
        // Road point 1 keeps the typed text as its place name, and the route holds two points, the
        // second at the map's latitude 46.9650.
        assertEquals("Shevchenka 7", sent.getRoad(1).getAddressNew().getMapReverseGeocodeV2().getGeocode().getPlaceName());
        assertEquals(2, sent.get_route().size());
        assertEquals(46.9650, sent.get_route().get(1).latitude, 1e-6);
    }

    // the favourites screen adds an address the search does not know, by a button of AddFindNewActivity, once the user has moved the Yandex map there
    private static void addOnTheYandexMap(Activity favourites, LatLng at, int button) throws Exception {
        // The add button of the favourites opens the search for a result, as the map's search
        // field does.
        favourites.findViewById(R.id.addfavor).performClick();
        ShadowActivity.IntentForResult search = shadowOf(favourites).getNextStartedActivityForResult();
        shadowOf(favourites).receiveResult(search.intent, Activity.RESULT_OK, notFound(favourites, search));

        ShadowActivity.IntentForResult add = shadowOf(favourites).getNextStartedActivityForResult();
        Activity screen = Screens.open(add.intent);
        // The add screen shows the text typed in the search.
        assertTrue(Screens.texts(screen).contains("Shevchenka 7"));
        ((MapView) screen.findViewById(R.id.mapview)).getMap().move(new CameraPosition(new Point(at.latitude, at.longitude), 16, 0, 0));
        Screens.idle(200);
        // The button given by the caller saves the address and finishes the screen.
        screen.findViewById(button).performClick();
        assertTrue(Screens.await(screen::isFinishing, 5000));
        shadowOf(favourites).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void anUnknownFavouriteIsSavedWithoutAPointOrAtThePointOfTheYandexMap() throws Exception {
        // The setup field map_tiles_type 5 makes the service use the Yandex map, as the next check
        // confirms.
        Screens.signIn("+380501110006", "{\"map_tiles_type\":5}");
        assertEquals("YANDEX", TaxiService.getInstance().getSettings().getMapType().name());
        TaxiService.getInstance().setJson_favorite(null);
        Activity favourites = Screens.open(new Intent(Screens.app(), FavoritesActivity.class));
        // The same address is added twice, first with butt1 and then with butt2 at another point;
        // only the second saved entry's coordinates are checked below.
        addOnTheYandexMap(favourites, new LatLng(46.9650, 32.0000), R.id.butt1);
        assertTrue(Screens.await(() -> Screens.texts(favourites).contains("textstart: Shevchenka 7"), 5000));

        addOnTheYandexMap(favourites, new LatLng(46.9640, 32.0010), R.id.butt2);
        // Splitting on the label gives three parts when it occurs twice, e.g. "a L b L c" gives "a
        // ", " b ", " c"; each text line ends in a newline, so no trailing part is dropped.
        assertTrue(Screens.await(() -> Screens.texts(favourites).split("textstart: Shevchenka 7").length == 3, 5000)); // listed twice
        // The server's list is expected in the order of saving, so entry 1 is the one saved with
        // butt2 at 46.9640, 32.0010.
        JSONArray saved = Screens.ask("get_favorite_addresses").getJSONArray("get_favorite_addresses");
        assertEquals(2, saved.length());
        JSONObject at = saved.getJSONObject(1).getJSONObject("address").getJSONObject("geocode").getJSONObject("coords");
        assertEquals(46.9640, at.getDouble("lat"), 1e-6);
        assertEquals(32.0010, at.getDouble("lng"), 1e-6);
    }

    // the user, at 46.97, 31.995, taps the screen's my-location button: the map goes there
    static void myLocationMovesTheMap(Activity screen) throws InterruptedException {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(46.9700);
        here.setLongitude(31.9950);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the location permission granted, the last known passive location is what the
        // my-location button can read.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        screen.findViewById(R.id.img_my_loc2).performClick();
        // LatLng equality compares the exact doubles, so the camera must land on the given point
        // itself.
        assertEquals(new LatLng(46.9700, 31.9950), Screens.map(screen).getCameraPosition().target);
    }
}
