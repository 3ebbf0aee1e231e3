package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Test
    public void theLogInOpensTheUnpaidRideWhichIsPaidOnTheCardPageThenRated() throws Exception {
        Screens.signInToService1("+380501119004");
        int id = Screens.ride(1); // cashless: charged after the ride, and the card stand-in answers unpaid
        // the app as it starts again: the chosen service and the known client
        Screens.app().getSharedPreferences("settingService", 0).edit().putInt("id", 1).putString("ip", "mykolaiv.taxi.example:443").commit();
        new BaseHelper(Screens.app()).addUser(1, Customer.getInstance());
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.launch();
        Intent intent = Screens.next(20000);
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());

        PaymentActivity screen = (PaymentActivity) Screens.open(intent);
        String texts = Screens.texts(screen).replace('\u00a0', ' ');
        assertTrue(texts, texts.contains("price: 110,00 UAH"));
        assertTrue(texts, texts.contains(": Soborna 12\n") && texts.contains(": Pushkinska 70\n"));
        assertTrue(texts, texts.matches("(?s).*date_time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));

        screen.findViewById(R.id.pay).performClick();
        Intent page = Screens.next(5000);
        assertEquals(Cr_WebActivity.class.getName(), page.getComponent().getClassName());
        String url = "https://mykolaiv.taxi.example:443/taxi/client_app/pay_card.php?id_order=" + id;
        assertEquals(url, shadowOf((WebView) Screens.open(page).findViewById(R.id.wfp)).getLastLoadedUrl());
        Screens.idle(4000);
        assertEquals(false, TaxiServer.orderOf(id).get("paid"));
        assertTrue(screen.findViewById(R.id.pay).isShown());

        TaxiServer.markPaid(id);
        Intent evaluate = Screens.next(10000); // the last one started, over the map of the notice
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(id, evaluate.getIntExtra("evaluate_order_id", 0));
        assertEquals(MapAddressPickUp.class.getName(), Screens.next(1000).getComponent().getClassName());
        assertEquals(screen.getString(R.string.payment_received), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStatusServiceOpensItWithTheOrderInfoOfTheCurrentOrder() throws Exception {
        Screens.signInToService1("+380501119006");
        int id = Screens.ride(1);
        Order.getInstance().setIdOrder(id);
        // as StatusObserver.getPayment sends it: the last OrderInfo of check_status_order as JSON text
        String status = Screens.ask("check_status_order", "id_order", id).toString();
        Intent intent = new Intent(Screens.app(), PaymentActivity.class)
                .putExtra("ORDER_UNPAID", new Gson().toJson(new Gson().fromJson(status, OrderInfo.class)))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PaymentActivity screen = (PaymentActivity) Screens.open(intent);
        String texts = Screens.texts(screen).replace('\u00a0', ' ');
        assertTrue(texts, texts.contains("price: 110,00 UAH"));
        assertTrue(texts, texts.contains("length: 1.345km"));
        assertTrue(texts, texts.matches("(?s).*date_time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }
}
