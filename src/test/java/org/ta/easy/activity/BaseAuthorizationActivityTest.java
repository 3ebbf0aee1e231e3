/*
 * Checks where a restart sends a client who is already signed in, judged by the class of the
 * intent Screens.restart returns. With no order it goes to the pick-up map; while location is off,
 * to GPSControl; with an open order, to the pending-order map; and after a finished ride not yet
 * rated, to the evaluation, also when reached through the service chooser. The setup starts the
 * local TaxiServer, grants both location permissions, turns the GPS provider on and selects
 * service 1, so each test changes only what its case needs. The "inorder" flag in the
 * settingService preferences is checked against the order state.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.stubs.TaxiServer;

/** Where login sends a signed-in client when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class BaseAuthorizationActivityTest {
    /**
     * The location manager is kept in a field so that a test can switch providers off and on after
     * setup.
     */
    private LocationManager location;

    @Before
    public void start() throws Exception {
        TaxiServer.start();
        // With both permissions granted, only the provider state decides whether GPSControl is
        // shown.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screens.service(1);
    }

    @Test
    public void withoutAnOrderTheMapOpens() throws Exception {
        assertEquals(MapAddressPickUp.class.getName(), Screens.restart(Screens.signIn("+380631000001")).getComponent().getClassName());
        // With no order the flag is written false; the default of true makes a missing flag fail
        // the check.
        assertFalse(Screens.app().getSharedPreferences("settingService", Context.MODE_PRIVATE).getBoolean("inorder", true));
        // kept for the screens that follow (BaseActivity.getCurrentInfo/Tariffs)
        BaseHelper kept = new BaseHelper(Screens.app());
        // The service's info and its three tariffs are read back from the local store through
        // BaseHelper, not from the server.
        assertEquals("WaySmart Mykolaiv", kept.getInfo().getName());
        assertEquals(3, kept.getTariffs().getTariffList().size());
    }

    @Test
    public void withLocationOffGpsControlAsksForItAndThenOpensTheMap() throws Exception {
        // Both providers are turned off, so neither GPS nor network location is available.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Intent next = Screens.restart(Screens.signIn("+380631000002"));
        assertEquals(GPSControl.class.getName(), next.getComponent().getClassName());
        Screens.open(next);
        // While location is off GPSControl stays where it is: nothing else is started within 1000
        // ms.
        assertEquals(null, Screens.next(1000));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Turning GPS back on is enough, with no click, for GPSControl to move on to the map
        // within 2000 ms.
        assertEquals(MapAddressPickUp.class.getName(), Screens.next(2000).getComponent().getClassName());
    }

    @Test
    public void anOpenOrderOpensThePendingOrderScreen() throws Exception {
        Customer client = Screens.signIn("+380631000003");
        // The id of the order opened here is what the restart must carry in THIS_IS_WHOLE_ORDER.
        int id = Screens.order(0);

        Intent next = Screens.restart(client);
        assertEquals(MapPendingOrder.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.<Order>getParcelableExtra("THIS_IS_WHOLE_ORDER").getIdOrder());
        // An open order sets "inorder" true; here the default is false, so a missing flag fails
        // the check.
        assertTrue(Screens.app().getSharedPreferences("settingService", Context.MODE_PRIVATE).getBoolean("inorder", false));
    }

    @Test
    public void aDoneOrderNotRatedYetOpensTheEvaluation() throws Exception {
        Customer client = Screens.signIn("+380631000004");
        // The finished, unrated ride's id must arrive at the evaluation as evaluate_order_id.
        int id = Screens.ride(0);

        Intent next = Screens.restart(client);
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("evaluate_order_id", 0));
    }

    @Test
    public void theServiceChooserRoutesAnUnratedOrderToTheEvaluationToo() throws Exception {
        Customer client = Screens.signIn("+380631000006");
        int id = Screens.ride(0);
        // Stores the client for service 1 and clears the cached service list, so the chooser
        // fetches the list again.
        new BaseHelper(Screens.app()).addUser(1, client);
        TaxiService.getInstance().setServiceList(null);
        Activity chooser = Screens.open(new Intent(Screens.app(), ActivityTaxiServiceList.class));
        RecyclerView list = chooser.findViewById(R.id.list);
        // The chooser must list both services, which arrive asynchronously, hence the 10000 ms
        // wait.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 2, 10000));

        list.getChildAt(0).performClick(); // Mykolaiv

        Intent next = Screens.next(10000);
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("evaluate_order_id", 0));
    }
}
