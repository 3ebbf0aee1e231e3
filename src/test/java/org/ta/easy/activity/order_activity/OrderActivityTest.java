/*
 * Tests the order screen against TaxiServer. Before each test a new client signs in through
 * Authorization, whose callbacks store tariffs, service info and settings as the sign-in does.
 * newOrder then puts a two-point road into the shared Order. open hands that Order to
 * OrderActivity as JSON, and priced waits for the first prices, so each test starts from a 93 UAH
 * base. The tests drive tariff, payment, options, own-price and pre-order dialogs and check what
 * lands in Order and in the prices asked again. They also create orders and feed server failures
 * in through TaxiServer.answerNext.
 */
package org.ta.easy.activity.order_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PaymentType;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.Authorization;
import org.ta.easy.queries.api.BonusesByPromo;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.net.Get_Order;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    // a client of its own for each test: the stand-in keeps its orders for the whole run
    final String PHONE = "+38067" + (1000000 + System.nanoTime() % 9000000);

    // signs in to the Mykolaiv service through the app's own queries and keeps what the sign-in screens keep
    @Before
    public void signIn() throws Exception {
        // The server, the service and the client must all be in place before Authorization runs.
        TaxiServer.start();
        Screens.service(1);
        Screens.signIn(PHONE);
        boolean[] done = new boolean[1];
        // A bare Activity, built but not started, is the host handed to setSettings.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // Only onSuccess ends the wait; an error or a not-authorized answer leaves done false, and
        // the assertion fails after 10 seconds.
        new Authorization(Screens.app(), "", new Authorization.OnAuthorizeTaskListener() {
            public void onSuccess(Order order, boolean haveOrder) { done[0] = true; }
            public void onUnPaid(Order order) { }
            public void onUnRated(int idOrder) { }
            // Tariffs go to both the TaxiService singleton and the database; the last test reads
            // them back from the database.
            public void onServiceTariffs(TaxiServiceTariffs tariffs) {
                TaxiService.getInstance().setTariffsList(tariffs);
                new BaseHelper(Screens.app()).addSettings(tariffs.getContentValues());
            }
            public void onTopOrders(List<AddressPush> from, List<AddressPush> to) { }
            public void onServiceInfo(TaxiServiceInfo info) { new BaseHelper(Screens.app()).addSettings(info.getContentValues()); }
            public void onServiceSettings(LatLng at, TaxiServiceSettings settings, double measure, String currency, boolean cashless) {
                TaxiService.getInstance().setCurrency(currency);
                TaxiService.getInstance().setCashless(cashless);
                // The measure is set to kilometres whatever the server sends, which the "4.46 km"
                // distance text relies on.
                TaxiService.getInstance().setMeasure(R.string.measure_km);
                TaxiService.getInstance().setSettings(settings, host);
            }
            public void onProfileEmpty(Requirements requirements, Customer user) { }
            public void onError(ServerFails failType) { }
            public void onComplete() { }
            public void onNotAuthorized(String phone, String code) { }
        });
        assertTrue(Screens.await(() -> done[0], 10000));
        // Every test starts from the same road once sign-in is done.
        newOrder();
    }

    // the pick-up screen's order: Soborna 12 to the railway station
    static void newOrder() {
        // The Order singleton outlives each test, so it is reset before the road is set.
        Order.getInstance().cleanAll();
        Order.getInstance().setRoad(new ArrayList<>(Arrays.asList(new AddressPush("Mykolaiv", "Soborna", "12", "", 46.9727, 31.9946),
                new AddressPush("Mykolaiv", "Pryvokzalna Square", "1", "", 46.9563, 32.0482))));
    }

    private static Activity open() throws Exception {
        // The screen gets the current Order serialised by Gson under SET_CURRENT_STATE_OF_ORDER,
        // so newOrder or the test's own changes must come first.
        Intent intent = new Intent(Screens.app(), OrderActivity.class).putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(Order.getInstance()));
        return Screens.open(intent);
    }

    static String text(Activity screen, int id) {
        // Throws a ClassCastException if the id is not a TextView and a NullPointerException if it
        // is not found.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first view of the given type, the root included; gives null when
     * there is none.
     */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row not laid out, so this throws a
        // NullPointerException for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // the screen with its first price shown
    static Activity priced() throws Exception {
        Activity screen = open();
        // Both the chosen tariff's 93 UAH and another tariff's 159 UAH in the list must show
        // before the screen counts as priced, within 15 seconds.
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("93 UAH") && Screens.texts(screen).contains("159 UAH"), 15000));
        return screen;
    }

    static Dialog dialog() throws InterruptedException {
        // A short idle lets the click's dialog be created before the latest one is fetched.
        Screens.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensWithRouteDistanceDurationAndFreeCars() throws Exception {
        Activity screen = priced();
        assertEquals("4.46 km", text(screen, R.id.order_distance));
        assertEquals("8 min", text(screen, R.id.order_duration));
        assertEquals("No bonuses", text(screen, R.id.order_bonus));
        GoogleMap map = Screens.map(screen);
        // Markers arrive with asynchronous answers, so their count of 3 is polled rather than read
        // once.
        assertTrue(Screens.await(() -> map.getObjects().stream().filter(o -> o instanceof Marker).count() == 3, 10000));
        assertTrue(map.getObjects().stream().anyMatch(o -> o instanceof Polyline)); // the route comes before or after the first cars
        // The route Order keeps from the server holds at least two points.
        assertTrue(Order.getInstance().get_route().size() >= 2);
    }

    @Test
    public void aTariffChosenFromThePriceListRecalculatesAndShowsItsInfo() throws Exception {
        Activity screen = priced();
        RecyclerView tariffs = screen.findViewById(R.id.order_tariffs);
        // The text dump joins each view's class and id name to its text with newlines; row 1 is
        // Comfort at 126 UAH.
        assertTrue(Screens.texts(screen).contains("Comfort\nAppCompatTextView item_tarif_list_info_Price: 126 UAH"));
        row(tariffs, 1).performClick();
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("126 UAH"), 10000));
        // Choosing row 1 sets the order's tariff to "2".
        assertEquals("2", Order.getInstance().getTariffCar());

        // The tariff's picture opens an info dialog with its name and its minimum price.
        row(tariffs, 1).findViewById(R.id.item_tarif_list_img).performClick();
        Dialog info = dialog();
        assertEquals("Comfort", ((TextView) info.findViewById(R.id.textView12)).getText().toString());
        assertEquals("from 80.0 UAH", ((TextView) info.findViewById(R.id.textView14)).getText().toString());
        info.findViewById(R.id.button7).performClick();
        // button7 closes the info dialog.
        assertTrue(!info.isShowing());
    }

    @Test
    public void cashlessWithBonusesGoesIntoTheOrderAndLowersThePrice() throws Exception {
        // The promo goes in before the screen opens, so the bonus balance is there when the price
        // is asked; success and failure both end the wait.
        boolean[] done = new boolean[1];
        new BonusesByPromo(new Options(TaxiService.getInstance(), Customer.getInstance()), "WELCOME", new BonusesByPromo.OnPromoTaskListener() {
            public void onSuccess(String message) { done[0] = true; }
            public void onFailed(String reason) { done[0] = true; }
            public void onKostyle(String reason) { }
            public void onError(ServerFails failType) { }
        });
        assertTrue(Screens.await(() -> done[0], 10000));
        Activity screen = priced();
        assertTrue(text(screen, R.id.order_bonus).startsWith("Bonuses: "));
        screen.findViewById(R.id.order_pay_type).performClick();
        Dialog pay = dialog();
        RecyclerView types = pay.findViewById(R.id.list_pay_type);
        assertEquals(3, types.getAdapter().getItemCount()); // cash, cashless, card
        // Row 1 is cashless; pay_bonuses ticks the use of bonuses and button3 confirms the dialog.
        row(types, 1).performClick();
        pay.findViewById(R.id.pay_bonuses).performClick();
        pay.findViewById(R.id.button3).performClick();

        assertEquals(PaymentType.CASHLESS, Order.getInstance().getPaymentType());
        assertTrue(Order.getInstance().isUseBonus());
        // With at most half paid by bonuses, 93 UAH leaves 47 UAH to show.
        assertEquals("Cashless & bonuses", text(screen, R.id.order_pay_type));
        // half the price at most is paid with bonuses
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("47 UAH"), 10000));
    }

    @Test
    public void checkedOptionsGoIntoTheOrderAndRaiseThePrice() throws Exception {
        Activity screen = priced();
        screen.findViewById(R.id.order_options).performClick();
        Dialog options = dialog();
        // The options list sits somewhere inside custom_view, so first finds it; three options are
        // offered.
        RecyclerView list = first(options.findViewById(R.id.custom_view), RecyclerView.class);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0).performClick(); // Baggage, 20 UAH
        options.findViewById(R.id.button6).performClick();

        // Row 0 is option id 1, so the order's additional options list is [1].
        assertEquals(Arrays.asList(1), Order.getInstance().getTariffAdditional());
        assertEquals("Baggage", text(screen, R.id.order_options));
        // Baggage adds 20 UAH to each tariff: 93 becomes 113, and Comfort's 126 becomes 146.
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("113 UAH") && Screens.texts(screen).contains("146 UAH"), 10000));
    }

    @Test
    public void anOwnPriceStaysWithinTheServiceLimitsAndSteps() throws Exception {
        Activity screen = priced();
        screen.findViewById(R.id.order_options).performClick();
        Dialog options = dialog();
        // Own price opens a second dialog from the options one, so the wait is for the latest
        // dialog to change.
        options.findViewById(R.id.linear_my_price).performClick();
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != options, 10000));
        Dialog price = dialog();
        TextView value = price.findViewById(R.id.value);
        // The value starts at the current price of 93.
        assertEquals("93", value.getText().toString());
        price.findViewById(R.id.minus).performClick(); // the least is the price itself
        assertEquals("93", value.getText().toString());
        price.findViewById(R.id.plus).performClick();
        price.findViewById(R.id.plus).performClick();
        // Two plus steps raise 93 to 103, so one step is 5 UAH.
        assertEquals("103", value.getText().toString());
        price.findViewById(R.id.okk).performClick();
        // okk applies the value to the price text at once; no server answer is waited for.
        assertEquals("103 UAH", text(screen, R.id.order_price));
    }

    // a date and time picked as a user would: the date dialog, then the time dialog
    static void pickTime(Activity screen, Calendar at) throws InterruptedException {
        // The pre-order button opens a date picker, and confirming it opens a time picker; each is
        // fetched through dialog().
        screen.findViewById(R.id.order_pre_order).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // Calendar months start at 0, which is also what DatePickerDialog takes.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPreOrderTimeIsShownAndPricedAsAdvanced() throws Exception {
        Activity screen = priced();
        Calendar at = Calendar.getInstance();
        // Tomorrow at 12:30 lies well past the 15-minute minimum.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 30);
        pickTime(screen, at);

        // The pre-order price of 103 UAH is the 93 base plus 10.
        assertTrue(Order.getInstance().getPreOrderTime().isPreOrder());
        assertEquals("12:30", text(screen, R.id.order_pre_time));
        // The date shows as day-month-year without zero padding, and the 0-based Calendar month is
        // raised by one, so month index 2 shows as 3.
        assertEquals(at.get(Calendar.DAY_OF_MONTH) + "-" + (at.get(Calendar.MONTH) + 1) + "-" + at.get(Calendar.YEAR), text(screen, R.id.order_pre_date));
        // the price asked with "advanced" carries the stand-in's pre-order fee
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("103 UAH"), 10000));
    }

    @Test
    public void aPreOrderTimeSoonerThanFifteenMinutesIsRefused() throws Exception {
        Activity screen = priced();
        Calendar at = Calendar.getInstance();
        // Five minutes ahead is under the 15-minute minimum, so the pick is dropped and the time
        // stays at Now.
        at.add(Calendar.MINUTE, 5);
        pickTime(screen, at);

        assertTrue(!Order.getInstance().getPreOrderTime().isPreOrder());
        assertEquals("Now", text(screen, R.id.order_pre_time));
    }

    @Test
    public void theCreatedOrderHoldsWhatWasChosenAndTheScreenFollowsIt() throws Exception {
        Activity screen = priced();
        // Comfort at 126 UAH plus Baggage at 20 gives 146 UAH, which the server must also store as
        // the cost.
        row(screen.findViewById(R.id.order_tariffs), 1).performClick(); // Comfort
        screen.findViewById(R.id.order_options).performClick();
        Dialog options = dialog();
        row(first(options.findViewById(R.id.custom_view), RecyclerView.class), 0).performClick(); // Baggage
        options.findViewById(R.id.button6).performClick();
        screen.findViewById(R.id.order_pay_type).performClick();
        Dialog pay = dialog();
        row(pay.findViewById(R.id.list_pay_type), 1).performClick(); // cashless
        pay.findViewById(R.id.button3).performClick();
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).equals("146 UAH"), 10000));

        // Creating the order moves on to MapPendingOrder and stores the new id in Order.
        screen.findViewById(R.id.order_create).performClick();
        Intent next = Screens.next(10000);
        assertEquals(MapPendingOrder.class.getName(), next.getComponent().getClassName());
        int id = Order.getInstance().getIdOrder();
        assertTrue(id > 0);
        // what the stand-in holds, read back as the pending screen reads it
        String[] answer = new String[1];
        // Get_Order reads the order back with service id 1, the phone and the sign-in code, and
        // the reply is parsed through OrderInfo.
        new Get_Order(TaxiService.getInstance().getServiceUri().build().toString(), 1, PHONE, Customer.getInstance().getCode(), id)
                .getOrders(new Get_Order.CustomCallback() {
                    public void onSucess(String body) { answer[0] = body; }
                    public void onFailure(String error) { answer[0] = error; }
                });
        // A failure also fills the slot, so it ends the wait too and then fails the checks below.
        assertTrue(Screens.await(() -> answer[0] != null, 10000));
        OrderInfo.Data data = new Gson().fromJson(answer[0], OrderInfo.class).getGetOrder().getData();
        assertEquals("2", String.valueOf(data.getTariff()));
        assertEquals(Arrays.asList(1), data.getAdditionalOptions());
        assertEquals("cashless", data.getPaymentType());
        assertEquals(146.0, data.getCost(), 0.001);

        // a second order while this one runs is refused: the user is told and may try again
        newOrder();
        // The first order is still open on the server, so this second create must be refused.
        Activity again = priced();
        again.findViewById(R.id.order_create).performClick();
        // The create button comes back enabled once the refusal is handled, so its state marks
        // that the answer arrived.
        assertTrue(Screens.await(() -> again.findViewById(R.id.order_create).isEnabled(), 10000));
        assertTrue(ShadowToast.showedToast("You already have order " + id));
        assertTrue(ShadowToast.showedToast(Screens.app().getString(R.string.error_params))); // the server's error code, not a lost connection
        assertFalse(ShadowToast.showedToast(Screens.app().getString(R.string.no_internet_connection)));
        // No screen follows a refused order; nothing is started within 500 ms.
        assertEquals(null, Screens.next(500));
    }

    @Test
    public void aCardOrderOpensThePaymentPage() throws Exception {
        Activity screen = priced();
        screen.findViewById(R.id.order_pay_type).performClick();
        Dialog pay = dialog();
        // Row 2 is card payment.
        row(pay.findViewById(R.id.list_pay_type), 2).performClick(); // card
        pay.findViewById(R.id.button3).performClick();
        // Any price text will do; it only shows that the price request finished before create.
        assertTrue(Screens.await(() -> text(screen, R.id.order_price).length() > 0, 10000));
        screen.findViewById(R.id.order_create).performClick();

        Intent next = Screens.next(10000);
        assertEquals(Cr_WebActivity.class.getName(), next.getComponent().getClassName());
        // The payment page URL ends with the new order's id, which also travels in the idOrder
        // extra.
        assertTrue(next.getStringExtra("url").endsWith("pay_card.php?id_order=" + next.getStringExtra("idOrder")));
        // the order waits for its payment: no failure is told and the order is not made twice
        assertFalse(ShadowToast.showedToast(Screens.app().getString(R.string.no_internet_connection)));
        // The create button stays disabled while the order waits for payment, so it cannot be sent
        // twice.
        assertFalse(screen.findViewById(R.id.order_create).isEnabled());
    }

    // what a server can answer instead of a route, a price or an order is told to the user, who may try again
    @Test
    public void aRouteOrPriceTheServerFailsIsToldAsAServerError() throws Exception {
        // A route reply with distance, duration and an empty route but without an id.
        String noId = "{\"set_route\":{\"distance\":4460,\"duration\":480,\"route\":[]},\"api\":\"0.5.5\"}";
        // Each row holds the server method to answer, the HTTP status and the body. The four cases
        // are a 500 for the route, a 500 for the price, a 200 route without an id, and a 200 HTML
        // page instead of JSON.
        String[][] answers = {{"set_route", "500", "{}"}, {"get_price", "500", "{}"}, {"set_route", "200", noId},
                {"set_route", "200", "<html><body>502 Bad Gateway</body></html>"}};
        for (String[] answer : answers) {
            // Toasts are reset so that each case checks its own latest toast.
            ShadowToast.reset();
            // Each pass opens a fresh screen, so the overridden reply is the one that screen gets.
            TaxiServer.answerNext(answer[0], Integer.parseInt(answer[1]), answer[2]);
            open();
            assertTrue(answer[0] + " " + answer[1], Screens.await(() -> Screens.app().getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }

    @Test
    public void aCreateOrderReplyWithoutTheOrderLetsTheUserTryAgain() throws Exception {
        Activity screen = priced();
        // A 200 reply holding only the api field has no order; the button must come back enabled
        // and the server error toast must show.
        TaxiServer.answerNext("create_order", 200, "{\"api\":\"0.5.5\"}");
        screen.findViewById(R.id.order_create).performClick();
        assertTrue(Screens.await(() -> screen.findViewById(R.id.order_create).isEnabled(), 10000));
        assertTrue(ShadowToast.showedToast(Screens.app().getString(R.string.error_server)));
    }

    @Test
    public void aTariffWithoutAPictureIsListedToo() throws Exception {
        BaseHelper db = new BaseHelper(Screens.app()); // the service's tariffs with the first one's "img" left out
        // The tariffs are kept as a JSON string under "title"; the first entry of the "tarif"
        // array loses its img.
        org.json.JSONObject tariffs = new org.json.JSONObject(db.getTariffs().getContentValues().getAsString("title"));
        tariffs.getJSONArray("tarif").getJSONObject(0).remove("img");
        // The edited JSON is written back before priced opens the screen, so the list is built
        // from it; the Standard row must still show 93 UAH.
        db.addSettings(new TaxiServiceTariffs(tariffs).getContentValues());
        assertTrue(Screens.texts(priced()).contains("Standard\nAppCompatTextView item_tarif_list_info_Price: 93 UAH"));
    }
}
