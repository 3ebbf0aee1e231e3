/*
 * Exercises the pick-up map screen against the local TaxiServer. It covers the map type and tiles
 * chosen by the service, reverse geocoding of the camera centre into the first route point, and
 * the car and pick-up point markers. It also covers address details, the hand-over to the order
 * screen, and the drawer's links. Before each test the Order and TaxiService singletons are reset,
 * location rights and a GPS fix at HERE are given, and the app signs in through Screens so the
 * launcher's intent opens the map. Those singletons outlive any one screen, so every screen built
 * is paused, stopped and destroyed before the next starts, and checks poll them rather than
 * trusting the first value.
 */
package org.ta.easy.activity.map_adress_pick_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.FavoritesActivity;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityPromo;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.activity.menu.PaymentCards;
import org.ta.easy.activity.menu.ProfileSettings;
import org.ta.easy.activity.menu.TripsListActivity1;
import org.ta.easy.activity.order_activity.OrderActivity;
import org.ta.easy.activity.order_activity.dialogs.AdressInfoDialog;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.CanvasTileProviderYandex;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class MapAddressPickUpTest {
    static final String PHONE = "+380501112233";
    /**
     * The simulated GPS fix; the first geocode and the my-location button are both expected to put
     * the route's first point or camera exactly here.
     */
    static final LatLng HERE = new LatLng(46.9712, 31.9950);

    /**
     * Kept so openTheMap, the teardown and tests that rebuild the screen can end the current
     * activity; screen is always controller.get() of the latest build.
     */
    ActivityController<MapAddressPickUp> controller;
    MapAddressPickUp screen;

    @Before
    public void signIn() throws Exception {
        TaxiServer.start();
        // Sets service 1's map tiles type to 2, the OpenStreetMap setup checked in the first test;
        // the Yandex test sets 5 and opens the map again.
        TaxiServer.setMapTiles(1, 2);
        openTheMap();
    }

    void openTheMap() throws Exception {
        // Ends the earlier screen first, so its timers and geocode callbacks cannot write into the
        // Order emptied on the next line.
        if (controller != null) controller.pause().stop().destroy(); // the screen opened before
        Order.getInstance().cleanAll();
        TaxiService.getInstance().setAutoC_roads(0);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE.latitude); // about 170 m from Soborna 12, off every pick-up point
        here.setLongitude(HERE.longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        // the service from the brand's list, a code by SMS, as the sign-in screens do; the launcher signs in (login) and opens the map
        Screens.service(1);
        // signIn returns the intent the sign-in screens end with, and restart passes it through
        // the launcher, which logs in and picks the next screen.
        Intent next = Screens.restart(Screens.signIn(PHONE));
        assertNotNull(next);
        assertEquals(MapAddressPickUp.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the map and its requests
        // are running when the test body begins.
        controller = Robolectric.buildActivity(MapAddressPickUp.class, next).setup();
        screen = controller.get();
    }

    // lets what the screen posted run: ButterKnife takes the next click only after its posted "enable again"
    // and leaves the screen, so that its cars and geocoding stop before the next test's screen
    @After
    public void idle() throws Exception {
        Screens.idle(10);
        controller.pause().stop().destroy();
    }

    // the map of the service's type, the stand-in's map as a user sees it
    // the map settles: the pick-up keeps one address for two seconds (a late geocode would replace it)
    static void settle() throws InterruptedException {
        // One-element arrays let the polling lambda keep state: pickUp holds the road point last
        // seen and since the time it first appeared. Points are compared by identity, so a late
        // geocode that creates a new point restarts the two seconds even with the same text.
        // Example: a point replaced at 1.5 s is only accepted at 3.5 s, if nothing changes again.
        Object[] pickUp = new Object[1];
        long[] since = new long[1];
        Screens.await(() -> {
            Object now = Order.getInstance().getRoad().isEmpty() ? null : Order.getInstance().getRoad(0);
            if (now != pickUp[0]) since[0] = System.currentTimeMillis();
            pickUp[0] = now;
            return now != null && System.currentTimeMillis() - since[0] > 2000;
        }, 20000);
    }

    String text(int id) {
        View view = screen.findViewById(id);
        // A view that is not VISIBLE reads as "(hidden)", so waiting for an address never matches
        // text left in a hidden view.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly;
     * used on a dialog's decor view.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Looks through the objects Screens.map records for the Google map and matches a Marker within
     * 1e-6 degrees on each axis, about 0.1 m, since positions are doubles.
     */
    boolean markerAt(LatLng at) throws Exception {
        for (Object o : Screens.map(screen).getObjects())
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(((Marker) o).getPosition().longitude - at.longitude) < 1e-6) return true;
        return false;
    }

    /**
     * Same match for placemarks on the Yandex MapView.
     */
    boolean placemarkAt(LatLng at) {
        for (MapObject o : ((MapView) screen.findViewById(R.id.mapview)).getMap().getMapObjects().getObjects())
            if (o instanceof PlacemarkMapObject && Math.abs(((PlacemarkMapObject) o).getGeometry().getLatitude() - at.latitude) < 1e-6
                    && Math.abs(((PlacemarkMapObject) o).getGeometry().getLongitude() - at.longitude) < 1e-6) return true;
        return false;
    }

    @Test
    public void theScreenShowsTheServiceMapTilesCompanyAndShortcuts() throws Exception {
        // login's setup: map_tiles_type 2 = OSM, the OpenStreetMap tiles over an empty Google map
        assertEquals(GoogleMap.MAP_TYPE_NONE, Screens.map(screen).getMapType());
        String tile = null;
        for (Object o : Screens.map(screen).getObjects())
            if (o instanceof TileOverlayOptions) tile = ((UrlTileProvider) ((TileOverlayOptions) o).getTileProvider()).getTileUrl(1, 2, 3).toString();
        assertEquals("https://tile.osmand.net/hd/3/1/2.png", tile);
        assertEquals("WaySmart Mykolaiv", text(R.id.company_name));
        // a new client has no last destinations; no home/work favourites yet: the shortcuts lead to setting them
        assertTrue(Screens.await(() -> screen.findViewById(R.id.adress1).getVisibility() == View.GONE, 10000));
        // the shortcuts wait for the pick-up
        assertTrue(Screens.await(() -> Order.getInstance().getRoad().size() > 0, 10000));
        // Clicked only after a pick-up exists, because the shortcuts wait for it.
        screen.findViewById(R.id.home).performClick();
        Intent next = Screens.next(1000);
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());
        // The fromMapPick extra carries which shortcut was used, here the home one.
        assertEquals("goto_edit_home", next.getStringExtra("fromMapPick"));
    }

    @Test
    public void thePickUpIsWhatTheServerGeocodesForTheMapCentre() throws Exception {
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Soborna 12"), 15000));
        assertEquals("Mykolaiv", text(R.id.startrcity));
        // LatLng equality is exact, so the route's first point must be the camera centre itself.
        assertEquals(HERE, Order.getInstance().get_route().get(0));
        assertEquals("Soborna 12", Order.getInstance().getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain());

        // Settling first keeps a late first geocode from overwriting the address for the new
        // centre.
        settle();
        // the user moves the map: its new centre, 50 m from Velyka Morska 45
        LatLng centre = new LatLng(46.9694, 31.9960);
        Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 16));
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Velyka Morska 45"), 15000));
        assertEquals(centre, Order.getInstance().get_route().get(0));
        // Moving the centre replaces the pick-up instead of adding a second road point.
        assertEquals(1, Order.getInstance().getRoad().size());
        assertEquals("Velyka Morska", Order.getInstance().getRoad(0).getStreet());
    }

    // an error page or an empty body instead of the geocode: the address is not detected, the map goes on
    @Test
    public void aGeocodeTheServerCannotGiveLeavesTheAddressNotDetected() throws Exception {
        settle();
        // Each bad body is tried from a known state: the first move gets a normal geocode, then
        // answerNext queues the body for only the next reverse geocode, which the second move
        // triggers.
        for (String body : new String[] {"<html><body>502 Bad Gateway</body></html>", ""}) {
            Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9694, 31.9960), 16));
            assertTrue(Screens.await(() -> text(R.id.textstart).equals("Velyka Morska 45"), 15000));
            TaxiServer.answerNext("map_reverse_geocode_v2", 200, body);
            Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9660, 31.9900), 16));
            // The body is the failure message, so a failure names the answer that broke it.
            assertTrue(body, Screens.await(() -> text(R.id.textstart).equals(screen.getString(R.string.address_not_detect)), 15000));
        }
    }

    @Test
    public void freeCarsAndPickUpPointsAreDrawnAndMyLocationComesBack() throws Exception {
        // the stand-in's car 1 and its pick-up point Soborna 12
        assertTrue(Screens.await(() -> { try { return markerAt(new LatLng(46.972484, 31.99487)); } catch (Exception e) { return false; } }, 15000));
        assertTrue(Screens.await(() -> { try { return markerAt(new LatLng(46.9727, 31.9946)); } catch (Exception e) { return false; } }, 15000));

        // The camera is moved away first, so the my-location click has to bring it back to HERE.
        Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9599, 32.0268), 16));
        Screens.idle(100);
        screen.findViewById(R.id.img_my_loc).performClick(); // @OnClick(2131362278)
        Screens.idle(100);
        assertEquals(HERE, Screens.map(screen).getCameraPosition().target);
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Soborna 12"), 15000));
    }

    @Test
    public void withoutALocationRightTheMapStillTakesAPickUp() throws Exception {
        // Rebuilds the screen without location rights and with an empty order, so the pick-up can
        // only come from moving the map.
        controller.pause().stop().destroy();
        shadowOf(Screens.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Order.getInstance().cleanAll();
        TaxiService.getInstance().setUpdateMap(true); // as in a new process: the screen before turned it off
        // Reuses the sign-in intent, so the screen starts as it does after login but with no
        // location fix.
        controller = Robolectric.buildActivity(MapAddressPickUp.class, screen.getIntent()).setup();
        screen = controller.get();
        // the user moves the map: its new centre, 50 m from Velyka Morska 45
        Screens.map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9694, 31.9960), 16));
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Velyka Morska 45"), 15000));
    }

    @Test
    public void addressDetailsGoIntoThePickUp() throws Exception {
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Soborna 12"), 15000));
        settle();
        // Settling first keeps a late geocode from replacing the point the details are written to.
        screen.findViewById(R.id.but_add_adress_info2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdressInfoDialog);
        // the service allows all three
        ((EditText) dialog.findViewById(R.id.address_info_housing)).setText("3");
        ((EditText) dialog.findViewById(R.id.address_info_entrance)).setText("2");
        ((EditText) dialog.findViewById(R.id.address_info_room)).setText("15");
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Lets the dialog's result reach the order before it is read.
        Screens.idle(50);
        // Values were typed in a different order from these checks, so swapped fields would fail.
        assertEquals("2", Order.getInstance().getRoad(0).getEntrance());
        assertEquals("3", Order.getInstance().getRoad(0).getHousing());
        assertEquals("15", Order.getInstance().getRoad(0).getRoom());
        // The button keeps showing the main address after details are added.
        assertEquals("Soborna 12", text(R.id.but_add_adress_info2));
        assertNull(Screens.next(100));
    }

    @Test
    public void nextTakesThePickUpToTheOrder() throws Exception {
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Soborna 12"), 15000));
        screen.findViewById(R.id.btnAction).performClick();
        // the service asks for the address details first (show_address_dlg)
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.address_info_entrance)).setText("4");
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent next = Screens.next(1000);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The order goes to OrderActivity as JSON in the SET_CURRENT_STATE_OF_ORDER extra;
        // decoding it checks what that screen receives, not the singleton.
        Order order = new Gson().fromJson(next.getStringExtra("SET_CURRENT_STATE_OF_ORDER"), Order.class);
        assertEquals("Soborna 12", order.getRoad(0).getAddressNew().getMapReverseGeocodeV2().getMain());
        assertEquals("4", order.getRoad(0).getEntrance());
        assertEquals(HERE, order.get_route().get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDrawerOpensEachScreenWithItsExtras() throws Exception {
        // The drawer is used only once a pick-up exists.
        assertTrue(Screens.await(() -> Order.getInstance().getRoad().size() > 0, 15000));
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigation)).getMenu();
        // items and opens are parallel arrays: item i must start opens[i], so entries are added to
        // both at the same index.
        int[] items = {R.id.item_trips, R.id.item_bonus, R.id.item_promo, R.id.item_payment, R.id.item_settings, R.id.favorites, R.id.item_taxilist};
        Class<?>[] opens = {TripsListActivity1.class, BonusActivity.class, ActivityPromo.class, PaymentCards.class, ProfileSettings.class,
                FavoritesActivity.class, ActivityTaxiServiceList.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            // performIdentifierAction runs the item's handler as a tap would; Screens.next then
            // takes the intent it started.
            menu.performIdentifierAction(items[i], 0);
            Intent next = Screens.next(1000);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
        assertFalse(menu.findItem(R.id.item_messages).isVisible()); // no messages yet
        screen.findViewById(R.id.profile_image).performClick();
        assertEquals(ProfileSettings.class.getName(), Screens.next(1000).getComponent().getClassName());

        // about the company, then a call to the operator
        screen.findViewById(R.id.about).performClick();
        Screens.idle(50);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WaySmart Mykolaiv: taxi in Mykolaiv, Ukraine"));
        // Granted first, since ACTION_CALL is asserted below.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.operator).performClick();
        Screens.idle(100);
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the operator's list, the number checked below.
        call.getListView().performItemClick(null, 0, 0);
        Intent dial = Screens.next(1000);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+380512000001", dial.getDataString());

        menu.performIdentifierAction(R.id.lang, 0);
        Intent lang = Screens.next(1000);
        assertEquals(LangActivity.class.getName(), lang.getComponent().getClassName());
        assertEquals("MapAddressPickUp", lang.getStringExtra("activity"));
        // The map finishes on the way to the picker, so the "activity" extra is what LangActivity
        // uses to return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aYandexServiceGetsTheYandexMapAndTiles() throws Exception {
        // openTheMap also tears down this controller; finishing first and setting type 5 makes the
        // next screen a Yandex one.
        screen.finish();
        TaxiServer.setMapTiles(1, 5);
        openTheMap();
        assertTrue(screen.findViewById(R.id.mapview) instanceof MapView);
        // Yandex's raster tiles (tilesYandexMaps) under the Yandex map
        boolean yandexTiles = false;
        for (Object o : Screens.map(screen).getObjects())
            yandexTiles |= o instanceof TileOverlayOptions && ((TileOverlayOptions) o).getTileProvider() instanceof CanvasTileProviderYandex;
        assertTrue(yandexTiles);
        assertEquals(GoogleMap.MAP_TYPE_NONE, Screens.map(screen).getMapType());
        assertTrue(Screens.await(() -> text(R.id.textstart).equals("Soborna 12"), 15000));

        // once the first cars are drawn (car 1), each pick-up point the server lists (the Google map's markers) is on the Yandex map
        assertTrue(Screens.await(() -> placemarkAt(new LatLng(46.972484, 31.99487)), 15000));
        settle();
        int points = 0;
        for (Object o : Screens.map(screen).getObjects())
            if (o instanceof Marker) {
                points++;
                assertTrue(placemarkAt(((Marker) o).getPosition()));
            }
        // At least four markers must be found, so the loop cannot pass by seeing none.
        assertTrue(points >= 4);

        // zoomed out below 14 the points are hidden; zoomed in again at the same place they are back
        LatLng point = new LatLng(46.9727, 31.9946);
        com.yandex.mapkit.map.Map yandex = ((MapView) screen.findViewById(R.id.mapview)).getMap();
        Point centre = yandex.getCameraPosition().getTarget();
        // Zoom 12 is below 14, where the points hide; zoom 16 brings them back at the same centre.
        yandex.move(new CameraPosition(centre, 12, 0, 0));
        assertTrue(Screens.await(() -> !placemarkAt(point), 15000));
        yandex.move(new CameraPosition(centre, 16, 0, 0));
        assertTrue(Screens.await(() -> placemarkAt(point), 15000));
    }
}
