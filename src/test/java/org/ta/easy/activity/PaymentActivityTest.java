/*
 * Follows a cashless ride left unpaid. On restart the sign-in opens PaymentActivity with the
 * order, which shows price, addresses and time. Its pay button shows a waiting dialog and opens
 * Cr_WebActivity on the card page. Backing out of the page hides the dialog and leaves pay usable.
 * Closing the page through its JavaScript hook keeps the wait going until the TaxiServer marks the
 * order paid; then the map and the evaluation open and a payment toast shows. A second test loads
 * a page posted with no headers.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Test
    public void theLogInOpensTheUnpaidRideWhichIsPaidOnTheCardPageThenRated() throws Exception {
        Screens.signInToService1("+380501119004");
        int id = Screens.ride(1); // cashless: charged after the ride, and the card stand-in answers unpaid
        Intent intent = Screens.restart(Customer.getInstance());
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // The unpaid order travels in ORDER_UNPAID, and its id matches the ride's.
        assertEquals(id, intent.<Order>getParcelableExtra("ORDER_UNPAID").getIdOrder());

        PaymentActivity screen = (PaymentActivity) Screens.open(intent);
        // Non-breaking spaces in the text are turned into plain spaces, so the price matches with
        // an ordinary space.
        String texts = Screens.texts(screen).replace('\u00a0', ' ');
        assertTrue(texts, texts.contains("price: 110,00 UAH"));
        assertTrue(texts, texts.contains(": Soborna 12\n") && texts.contains(": Pushkinska 70\n"));
        // The date is matched by its shape, four-digit year, month, day, hour and minute, because
        // the ride's time varies; (?s) lets the pattern cross line breaks.
        assertTrue(texts, texts.matches("(?s).*date_time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));

        screen.findViewById(R.id.pay).performClick();
        // The latest dialog after the click is the waiting one, kept to check later whether it
        // still shows.
        Dialog waiting = ShadowDialog.getLatestDialog();
        Intent page = Screens.next(5000);
        assertEquals(Cr_WebActivity.class.getName(), page.getComponent().getClassName());
        String url = "https://mykolaiv.taxi.example:443/taxi/client_app/pay_card.php?id_order=" + id;
        Activity web = Screens.open(page);
        // The page is loaded as a URL, with the order id in its query.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wfp)).getLastLoadedUrl());
        Screens.idle(4000);
        // After 4000 ms on the page, the server still has the order unpaid.
        assertEquals(false, TaxiServer.orderOf(id).get("paid"));
        web.onBackPressed(); // back without paying: the screen is usable again
        // The page's result is passed back to PaymentActivity by hand.
        shadowOf(screen).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertFalse(waiting.isShowing());
        assertTrue(screen.findViewById(R.id.pay).isShown());

        // the page closes itself once paid (its script calls the app's hook): the wait goes on until the status check sees it
        screen.findViewById(R.id.pay).performClick();
        web = Screens.open(Screens.next(5000));
        ((Cr_WebActivity.WebInterface) shadowOf((WebView) web.findViewById(R.id.wfp)).getJavascriptInterface("TaxiAdminWFP")).closeActivity();
        shadowOf(screen).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Unlike backing out, closing through the hook keeps the dialog up.
        assertTrue(waiting.isShowing());
        // Once the server marks the order paid, the waiting screen moves on, and two screens are
        // started.
        TaxiServer.markPaid(id);
        Intent evaluate = Screens.next(10000); // the last one started, over the map of the notice
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(id, evaluate.getIntExtra("evaluate_order_id", 0));
        // The screen started before the evaluation is the pick-up map.
        assertEquals(MapAddressPickUp.class.getName(), Screens.next(1000).getComponent().getClassName());
        assertEquals(screen.getString(R.string.payment_received), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPagePostedWithoutHeadersLoads() throws Exception {
        Screens.signInToService1("+380501119006");
        int id = Screens.order(1);
        String url = "https://mykolaiv.taxi.example:443/taxi/client_app/pay_card.php?id_order=" + id;
        // Opened directly with url, method POST, an empty body and the order id, but no headers
        // extra.
        Activity web = Screens.open(new Intent(Screens.app(), Cr_WebActivity.class).putExtra("url", url).putExtra("method", "POST")
                .putExtra("body", "").putExtra("idOrder", String.valueOf(id))); // as an order's answer may give it: no headers
        WebView page = web.findViewById(R.id.wfp);
        // The page arrives through loadDataWithBaseURL instead of a loaded URL, and its data must
        // name the order.
        assertTrue(Screens.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Order " + id + ": "));
    }
}
