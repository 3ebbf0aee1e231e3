/*
 * Checks that the service catalogue's country and city spinners filter the list loaded from the
 * local server, and that picking a service opens phone sign-in for it. The shared service list and
 * client are cleared first, so the screen must load the catalogue itself instead of reusing one
 * from an earlier sign-in.
 */
package org.ta.easy.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTaxiServiceListTest {
    @Test
    public void countryAndCityFilterTheServicesAndPickingOneSignsInToIt() throws Exception {
        TaxiServer.start();
        TaxiService.getInstance().setServiceList(null);
        Customer.getInstance().changeClient(new Customer());
        ActivityTaxiServiceList screen = (ActivityTaxiServiceList) Screens.open(new Intent(Screens.app(), ActivityTaxiServiceList.class)
                .putExtra("initialize_toolbar_back_arrow", false));
        RecyclerView list = screen.findViewById(R.id.list);
        Spinner country = screen.findViewById(R.id.spinner_country), city = screen.findViewById(R.id.spinner_city);
        // Two services load before any filter is applied.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 2, 10000));
        assertEquals(3, country.getCount()); // Moldova, Ukraine, "Country"

        // Index 0 is Moldova; the city spinner is rebuilt to that country's cities plus its
        // placeholder.
        country.setSelection(0);
        Screens.idle(100);
        String texts = Screens.texts(screen);
        assertTrue(texts, texts.contains("WaySmart Chisinau"));
        assertFalse(texts, texts.contains("WaySmart Mykolaiv"));
        assertEquals(2, city.getCount()); // Chisinau, "City"

        // Selecting the placeholder clears the country filter, so the city spinner lists every
        // country's cities again: Chisinau, Mykolaiv and its own placeholder.
        country.setSelection(2); // all countries again
        Screens.idle(100);
        assertEquals(3, city.getCount());
        city.setSelection(1); // Mykolaiv
        Screens.idle(100);
        // With one service left, child 0 of the list is the Mykolaiv one clicked next.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();

        Intent next = Screens.next(10000);
        assertEquals(AuthPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The chosen service goes to the phone screen as a Parcelable under NUMBER_PARAMS.
        assertEquals("WaySmart Mykolaiv", next.<TaxiService>getParcelableExtra("NUMBER_PARAMS").getName());
    }
}
