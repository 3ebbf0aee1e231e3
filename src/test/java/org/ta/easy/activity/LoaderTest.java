/*
 * Follows the app's start screen, Loader. It shows brand and version, loads the taxi services from
 * the TaxiServer, caches them and sorts them by distance from the client. It then opens the
 * service chooser, or the phone sign-in when a service is already saved in the settings. If the
 * list cannot be had, because the server is stopped or answers with something other than JSON, the
 * cached list is read back and the admin toast shown. Without a network, NetControl opens and
 * waits. Setup starts the server, grants location, replaces the shared client with an empty one
 * and clears the service list, so each start loads the list anew.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.Main;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    @Before
    public void start() throws Exception {
        TaxiServer.start();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Customer.getInstance().changeClient(new Customer());
        TaxiService.getInstance().setServiceList(null);
    }

    @Test
    public void theAppStartsShowsBrandAndVersionAndOffersTheServicesItLoadedAndCached() throws Exception {
        // Screens.launch starts Loader and returns it, so its views can be read.
        Loader loader = Screens.launch();

        assertEquals("en", Screens.app().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lang_app", "")); // the first start asked for it
        assertTrue(Screens.app() instanceof Main);
        assertEquals("WaySmart", ((TextView) loader.findViewById(R.id.brand_name)).getText().toString());
        assertEquals("ver 2.53.1120", ((TextView) loader.findViewById(R.id.build)).getText().toString());
        // Loader moves on to the chooser by itself, within 10000 ms.
        assertEquals(ActivityTaxiServiceList.class.getName(), Screens.next(10000).getComponent().getClassName());
        // Both services are kept in memory, and their JSON is saved through BaseHelper for later
        // starts.
        assertEquals(2, TaxiService.getInstance().getServiceList().size());
        assertTrue(new BaseHelper(loader).OpenServiceListJson().contains("WaySmart Chisinau"));
    }

    @Test
    public void aServiceSavedInTheSettingsIsReusedAndANewClientSignsInToIt() throws Exception {
        // A saved service id 2 with its address makes Loader skip the chooser; a client with no
        // phone is then sent to AuthPhoneActivity with that service in NUMBER_PARAMS.
        Screens.app().getSharedPreferences("settingService", Context.MODE_PRIVATE).edit().putInt("id", 2)
                .putString("ip", "chisinau.taxi.example:443").commit();

        Screens.launch();

        Intent next = Screens.next(10000);
        assertEquals(AuthPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("WaySmart Chisinau", next.<TaxiService>getParcelableExtra("NUMBER_PARAMS").getName());
    }

    @Test
    public void whenTheListCannotBeHadTheCachedListIsReadBack() throws Exception {
        // Service 2 is cached as a one-item JSON list, and the server is then stopped so no
        // request to it succeeds.
        TaxiService cached = Screens.service(2);
        new BaseHelper(Screens.app()).SaveServiceListJson(new Gson().toJson(List.of(cached)));
        TaxiServer.stop();
        Loader loader = Screens.launch();
        Screens.idle(1000);

        // back from NetControl with the network on, but the brand's server does not answer
        loader.onActivityResult(NetControl.REQUEST_CODE_OK, Activity.RESULT_OK, new Intent().putExtra(NetControl.BUNDLE_RESULT_CANCEL, false));

        // With the list unreachable, Loader shows plz_go_admin and goes on with the cached
        // service, id 2.
        Intent next = Screens.next(10000);
        assertEquals(Screens.app().getString(R.string.plz_go_admin), ShadowToast.getTextOfLatestToast());
        assertEquals(AuthPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.<TaxiService>getParcelableExtra("NUMBER_PARAMS").getId());
    }

    // an error page instead of the list is told as a failure, and the cached list is read back
    @Test
    public void aListThatIsNotJsonIsToldAndTheCachedListIsReadBack() throws Exception {
        new BaseHelper(Screens.app()).SaveServiceListJson(new Gson().toJson(List.of(Screens.service(2))));
        // The next request to the list path gets status 200 with an HTML body, so only the body's
        // failure to parse as JSON can set off the fallback to the cache.
        TaxiServer.answerNext("/taxi_list_aleksandriya_smart_way.php", 200, "<html><body>502 Bad Gateway</body></html>");
        Screens.launch();

        Intent next = Screens.next(10000);
        assertEquals(Screens.app().getString(R.string.plz_go_admin), ShadowToast.getTextOfLatestToast());
        assertEquals(AuthPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkNetControlWaitsForItAndLoaderGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is set to null, so it can be restored later;
        // meanwhile Loader sees no connection and starts NetControl.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Loader loader = Screens.launch();

        Intent retry = Screens.next(5000);
        assertEquals(NetControl.class.getName(), retry.getComponent().getClassName());
        Activity netControl = Screens.open(retry);
        String texts = Screens.texts(netControl);
        // NetControl shows its cancel and wifi buttons and, 1000 ms later, is still open while
        // offline.
        assertTrue(texts, texts.contains("cancel: ") && texts.contains("wifi: "));
        Screens.idle(1000);
        assertFalse(netControl.isFinishing());

        // Restoring the network is enough for NetControl to finish on its own; its result code and
        // intent are passed back to Loader, which goes on to the chooser.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(Screens.await(netControl::isFinishing, 5000));
        shadowOf(loader).receiveResult(retry, shadowOf(netControl).getResultCode(), shadowOf(netControl).getResultIntent());

        assertEquals(ActivityTaxiServiceList.class.getName(), Screens.next(10000).getComponent().getClassName());
    }

    @Test
    public void theServicesComeNearestFirstFromWhereTheClientIs() throws Exception {
        // A GPS fix near Chisinau at 47.02, 28.85, stamped with the current time, is made the
        // device's location.
        Location inChisinau = new Location(LocationManager.GPS_PROVIDER);
        inChisinau.setLatitude(47.02);
        inChisinau.setLongitude(28.85);
        inChisinau.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(inChisinau);

        Screens.launch();

        Intent next = Screens.next(10000);
        // The client's point is passed to the next screen as GoogleMapLatLngCoordinates, and the
        // Chisinau service heads the sorted list.
        assertEquals(47.02, next.<LatLng>getParcelableExtra("GoogleMapLatLngCoordinates").latitude, 1e-9);
        assertEquals("WaySmart Chisinau", TaxiService.getInstance().getServiceList().get(0).getName());
    }
}
