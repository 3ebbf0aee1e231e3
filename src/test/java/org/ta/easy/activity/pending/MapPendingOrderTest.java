/*
 * Tests the pending-order screen and the StatusObserver service against TaxiServer. signInAndOrder
 * signs a client in, keeps the service and client as the sign-in screens do, and creates an order
 * with OrderQuery. openPending then starts the service, registers its binder, launches the app and
 * builds the MapPendingOrder screen the app moves to. Tests follow the statuses polled on Google
 * and Yandex maps, checking notifications, sounds, payment, cancelling, raised cost, calls and the
 * driver's road. closeTheOrder cancels each order, and the static screen, observer and sound list
 * are reset around every test.
 */
package org.ta.easy.activity.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.EvaluateActivity;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.PaymentType;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckStatusOrder;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.service.StatusObserver;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MapPendingOrderTest {

    /** A client signed in to the Mykolaiv service through the app's own queries, with an order made by OrderQuery; returns its id. */
    static int signInAndOrder(String phone) throws Exception {
        // Defaults to tariff "3", shown later as Minivan, paid in cash.
        return signInAndOrder(phone, "3", PaymentType.CASH);
    }

    static int signInAndOrder(String phone, String tariff, PaymentType pay) throws Exception {
        TaxiServer.start();
        Screens.idle(1500); // answers to an earlier test's screen land before this test sets the shared Order
        // The permissions are granted before any screen opens; the call test relies on CALL_PHONE
        // for its ACTION_CALL intent.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        TaxiService service = Screens.service(1);
        Customer client = Screens.signIn(phone);
        // what the sign-in screens keep: the chosen service and the client
        Screens.app().getSharedPreferences("settingService", 0).edit().putInt("id", service.getId()).putString("ip", service.getIp()).commit();
        new BaseHelper(Screens.app()).addUser(service.getId(), client);

        Order order = Order.getInstance();
        // The shared Order is reset before this order's road and choices go in.
        order.cleanAll();
        List<AddressPush> road = new ArrayList<>();
        road.add(new AddressPush("Mykolaiv", "Soborna", "12", "", 46.9727, 31.9946));
        road.add(new AddressPush("Mykolaiv", "Pushkinska", "70", "", 46.9652, 32.0085));
        order.setRoad(road);
        order.setTariffCar(tariff); // one car of each type on the stand-in
        order.setPaymentType(pay);
        int[] id = new int[1];
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get(); // the order screen in the app
        // The listener writes the new id, or -1 on error, into id; 0 means no answer yet, so the
        // wait ends on either, and the next assertion rejects -1.
        new OrderQuery(caller, new Options(TaxiService.getInstance(), Customer.getInstance(), order), 0, order, false,
                new OrderQuery.OnCreateOrderListener() {
                    public void onSuccess(int orderId) { id[0] = orderId; }
                    public void onError(ServerFails error) { id[0] = -1; }
                }, caller);
        assertTrue(Screens.await(() -> id[0] != 0, 10000));
        assertTrue(id[0] > 0);
        return id[0];
    }

    /** Starts the app as Android would; with an open order it goes to the pending screen, which binds StatusObserver. */
    static MapPendingOrder openPending() throws Exception {
        // The service is created and started with start id 1, and its binder is registered so the
        // app's bindService reaches this same instance, which the tests then check for
        // notifications and stopSelf.
        observer = Robolectric.buildService(StatusObserver.class).create().startCommand(0, 1).get();
        shadowOf(Screens.app()).setComponentNameAndServiceForBindService(new ComponentName(Screens.app(), StatusObserver.class),
                observer.onBind(new Intent(Screens.app(), StatusObserver.class)));
        // With an open order the launched app must start MapPendingOrder within 60 seconds.
        Screens.launch();
        Intent next = Screens.next(60000);
        assertNotNull(next);
        assertEquals(MapPendingOrder.class.getName(), next.getComponent().getClassName());
        // The screen is built from the intent the app started, so it gets the same extras.
        screen = Robolectric.buildActivity(MapPendingOrder.class, next).setup();
        return screen.get();
    }

    /**
     * The status service of the current test; closeTheOrder sets it to null once it has seen it
     * stop.
     */
    static StatusObserver observer;
    /**
     * Controller of the pending screen; closeTheOrder pauses and stops it, then clears it.
     */
    static ActivityController<MapPendingOrder> screen;
    /**
     * A synchronized list of every media player's shadow; readers copy it before going through it.
     */
    static final List<ShadowMediaPlayer> sounds = java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps each raw sound's data source back to its res/raw name.
     */
    static final java.util.Map<DataSource, String> soundNames = new java.util.HashMap<>();

    /** The app's sounds played so far (res/raw names). */
    static List<String> played() {
        // Reads a copy of sounds, so players created meanwhile leave the loop alone; a player
        // whose source is not mapped adds null.
        List<String> played = new ArrayList<>();
        for (ShadowMediaPlayer player : new ArrayList<>(sounds)) played.add(soundNames.get(player.getDataSource()));
        return played;
    }
    int orderId;

    @Before
    public void hearSounds() {
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the searching animations would otherwise run it far ahead of the polls
        sounds.clear();
        // Each of the five raw sounds is registered 10 ms long with no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        for (String raw : new String[] {"order_ok", "car_ok", "car_onpos", "order_cancel", "nocar"}) {
            // The source must match the android.resource Uri, built from the package name, under
            // which a raw sound is opened.
            DataSource source = DataSource.toDataSource("android.resource://" + Screens.app().getPackageName() + "/raw/" + raw);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10, 0));
            soundNames.put(source, raw);
        }
        // Every player created from now on is recorded in sounds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void closeTheOrder() throws Exception { // frees the stand-in's car for the next test
        if (screen != null) { // the screen lets go of the service and the shared Order before the order goes
            // Only a screen not already finishing is paused and stopped.
            if (!screen.get().isFinishing()) screen.pause().stop();
            observer.removeListener();
            screen = null;
        }
        // A test that made no order (0) or failed to (-1) has nothing to cancel.
        if (orderId <= 0) return;
        boolean[] done = new boolean[1];
        // Success or error only ends the wait; the await's result is not checked, so an unanswered
        // cancel just times out after 10 seconds.
        new OrderQuery(new Options(TaxiService.getInstance(), Customer.getInstance()), orderId, new OrderQuery.OnCancelOrderListener() {
            public void onSuccess() { done[0] = true; }
            public void onError(ServerFails error) { done[0] = true; }
        });
        Screens.await(() -> done[0], 10000);
        if (observer != null) { // the service left running by this test stops its poll timer itself once it sees the cancelled order
            // Up to 20 seconds are allowed for a poll to see the cancelled order.
            assertTrue(Screens.await(() -> shadowOf(observer).isStoppedBySelf(), 20000));
            observer = null;
        }
        Screens.idle(300); // answers still on their way land in this test
    }

    static String text(MapPendingOrder screen, int id) {
        TextView view = screen.findViewById(id);
        // A view that is not VISIBLE reads as empty text, so asserts can tell hidden from shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static String notification() {
        Notification shown = shadowOf(observer).getLastForegroundNotification(); // none once the service has stopped
        return shown == null ? "(none)" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static void touch(View view) {
        // A down and an up event 10 ms apart at the same point make a tap for views that act on
        // touch events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static void await(String what, BooleanSupplier condition, MapPendingOrder screen) throws Exception {
        if (Screens.await(condition, 60000)) return; // real time: the looper moves slower on a busy machine
        // On timeout the message carries what was awaited, the latest notification, TaxiServer's
        // record of the order and the screen's texts.
        fail(what + " / " + notification() + " / stand-in: " + TaxiServer.orderOf(Order.getInstance().getIdOrder()) + "\n" + Screens.texts(screen));
    }

    // a pin (or the search's ripple) at the pick-up, Soborna 12, among a map's objects
    static boolean pickUpShown(List<?> objects) {
        for (Object o : objects) {
            // Google markers give a LatLng directly, a Yandex placemark's geometry is turned into
            // one, and any other object is skipped.
            LatLng at = o instanceof Marker ? ((Marker) o).getPosition() : o instanceof PlacemarkMapObject
                    ? new LatLng(((PlacemarkMapObject) o).getGeometry().getLatitude(), ((PlacemarkMapObject) o).getGeometry().getLongitude()) : null;
            // A point within 1e-4 degrees of the pick-up counts as a match.
            if (at != null && Math.abs(at.latitude - 46.9727) < 1e-4 && Math.abs(at.longitude - 31.9946) < 1e-4) return true;
        }
        return false;
    }

    /** The statuses the stand-in's dispatcher reports, one a poll, as the screen and the service's notification show them. */
    void followTheOrder(MapPendingOrder screen) throws Exception {
        // the stand-in's "new" and "assigned" may both come before the first look: the screen shows the search for both
        await("searching", () -> text(screen, R.id.text_searching_start).startsWith("Search started at"), screen);
        // Tariff "3" from signInAndOrder shows as Minivan.
        assertEquals("Minivan", text(screen, R.id.text_tariff));
        await("assigned", () -> notification().equals("Your order is in progress"), screen);
        assertTrue(text(screen, R.id.text_searching_start).startsWith("Search started at"));
        GoogleMap google = Screens.map(screen);
        MapView yandex = screen.findViewById(R.id.mapview);
        boolean[] lost = new boolean[1]; // the next updates of the order, its route the same, keep the pick-up on the map
        await("confirmed", () -> {
            // Every poll ORs in whether the pick-up was missing, so a single check without it
            // fails the assertion after the wait.
            lost[0] |= !pickUpShown(yandex != null ? yandex.getMap().getMapObjects().getObjects() : google.getObjects());
            return text(screen, R.id.text_searching_start).startsWith("Andrii Melnyk will arrive at");
        }, screen);
        assertFalse(lost[0]);
        assertEquals("The car is on the way", notification());
        // Colour, model and tariff are joined with a middle dot.
        assertEquals("grey VW Touran · Minivan", text(screen, R.id.car_type_tariff));
        assertEquals("BE 1456 AA", text(screen, R.id.car_number));
        await("arrived", () -> text(screen, R.id.text_searching_start).equals("The car has arrived"), screen);
        assertEquals("The car has arrived", notification());
        await("free waiting", () -> text(screen, R.id.text_tariff).startsWith("Free waiting 0"), screen);
        await("in ride", () -> text(screen, R.id.text_searching_start).equals("Have a nice trip!"), screen);
        assertEquals("Have a nice trip!", notification());
        // During the ride the cancel button is hidden, so text reads it as empty.
        assertEquals("", text(screen, R.id.cancel));
        Intent next = Screens.next(60000);
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getIntExtra("evaluate_order_id", 0));
        // Only EvaluateActivity may start; any second started activity fails this check.
        assertNull(shadowOf(Screens.app()).getNextStartedActivity()); // not the map as well
        assertTrue(shadowOf(observer).isStoppedBySelf());
        // Exactly these three sounds play, in this order; order_cancel and nocar never do.
        assertEquals(java.util.Arrays.asList("order_ok", "car_ok", "car_onpos"), played());
    }

    @Test
    public void theScreenFollowsTheOrderUntilItIsDone() throws Exception {
        orderId = signInAndOrder("+380501112201");
        followTheOrder(openPending());
        // each sound's player is let go once it has played
        assertTrue(Screens.await(() -> new ArrayList<>(sounds).stream().allMatch(s -> s.getState() == ShadowMediaPlayer.State.END), 10000));
    }

    @Test
    public void onAYandexMapTooTheScreenFollowsTheOrder() throws Exception {
        orderId = signInAndOrder("+380501112202");
        // Map tiles of 5 for service 1 give a screen with the Yandex MapView; finally puts back 2
        // for later tests.
        TaxiServer.setMapTiles(1, 5);
        try {
            MapPendingOrder screen = openPending();
            assertNotNull(screen.findViewById(R.id.mapview));
            followTheOrder(screen);
        } finally {
            TaxiServer.setMapTiles(1, 2);
        }
    }

    @Test
    public void aCashlessRideLeftUnpaidOpensThePayment() throws Exception {
        orderId = signInAndOrder("+380501112207", "3", PaymentType.CASHLESS);
        MapPendingOrder screen = openPending();
        // A cashless ride left unpaid moves to PaymentActivity once the ride has run, not to
        // EvaluateActivity.
        await("in ride", () -> text(screen, R.id.text_searching_start).equals("Have a nice trip!"), screen);
        Intent next = Screens.next(60000);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(observer).isStoppedBySelf());
        ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, next).setup();
        String texts = Screens.texts(payment.get()); // the price, distance and start as the service last had them
        payment.pause().stop().destroy(); // its status checker stops: it would poll the next test's order
        // The price uses a comma decimal separator, and the length has three decimals and km.
        assertTrue(texts, texts.contains("price: 110,00"));
        assertTrue(texts, texts.contains("length: 1.345km"));
        assertTrue(texts, texts.matches("(?s).*date_time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
    }

    @Test
    public void cancellingLeavesTheScreenWhenThePollSaysCancelled() throws Exception {
        orderId = signInAndOrder("+380501112203");
        MapPendingOrder screen = openPending();
        await("searching", () -> text(screen, R.id.text_searching_start).startsWith("Search started at"), screen);
        // a reply without the cancel is told as a failure, and the user cancels again
        TaxiServer.answerNext("cancel_order", 200, "{\"api\":\"0.5.5\"}");
        // The first cancel meets a reply without the cancel, so the screen stays and shows the
        // failure toast.
        screen.findViewById(R.id.cancel).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("not cancelled", () -> ShadowToast.showedToast(screen.getString(R.string.cancel_order_failed)), screen);
        // The second cancel gets the normal reply; the screen leaves for MapAddressPickUp only
        // after a later poll reports cancelled.
        screen.findViewById(R.id.cancel).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Screens.next(60000);
        assertEquals(MapAddressPickUp.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(observer).isStoppedBySelf());
        assertTrue(played().contains("order_cancel"));
    }

    @Test
    public void addCostByButtonAndByTypedSumAndChangeOptionsWhileSearching() throws Exception {
        // another client's order holds the Comfort car, so this Comfort order stays searching
        int blocker = signInAndOrder("+380501112290", "2", PaymentType.CASH);
        Order held = new Order();
        held.setIdOrder(blocker);
        boolean[] polled = new boolean[1];
        // CheckStatusOrder polls the blocker's order once, and the wait is for its first status
        // answer.
        new CheckStatusOrder(held, new CheckStatusOrder.OnStatusOrderListener() {
            public void onStatusChange(OrderStatus status, boolean evaluate) { polled[0] = true; }
            public void DriverInfoRoad(DriverInfoLocation driverInfoLocation) { }
            public void updateOrder(OrderInfo orderInfo) { }
        });
        assertTrue(Screens.await(() -> polled[0], 10000));
        try {
            orderId = signInAndOrder("+380501112204", "2", PaymentType.CASH);
            MapPendingOrder screen = openPending();
            // Tariff "2" starts at 80 here, and the quick button adds 10.
            await("searching", () -> text(screen, R.id.price).equals("80"), screen);
            assertEquals("+10", text(screen, R.id.text10));

            touch(screen.findViewById(R.id.l_plus_10));
            // Both the new price and the typed-sum button's enabled state are awaited before that
            // button is touched.
            await("+10", () -> text(screen, R.id.price).equals("90") && screen.findViewById(R.id.l_plus_text).isEnabled(), screen);

            touch(screen.findViewById(R.id.l_plus_text));
            Dialog typed = ShadowDialog.getLatestDialog();
            // The typed dialog starts at the quick step of 10; typing 25 raises 90 to 105.
            assertEquals("10", ((EditText) typed.findViewById(R.id.add_cost_value)).getText().toString());
            ((EditText) typed.findViewById(R.id.add_cost_value)).setText("25");
            typed.findViewById(R.id.dialog_ok).performClick();
            await("typed 25", () -> text(screen, R.id.price).equals("105") && screen.findViewById(R.id.l_plus_text).isEnabled(), screen);

            FlexboxLayout flex = screen.findViewById(R.id.flex);
            touch(flex.getChildAt(flex.getChildCount() - 1)); // "Change options"
            Dialog options = ShadowDialog.getLatestDialog();
            RecyclerView list = options.findViewById(R.id.add_options_list);
            // The dialog's list is measured and laid out by hand, 800 wide and at most 1200 high,
            // so its rows exist before the first is clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 800, 1200);
            list.getChildAt(0).performClick(); // Baggage, 20 UAH
            options.findViewById(R.id.dialog_ok).performClick();
            // Baggage adds 20, so 105 becomes 125.
            await("options", () -> text(screen, R.id.price).equals("125"), screen);
        } finally {
            // This cancels the test's own order. orderId and the Customer are then switched to the
            // blocker's client, so the @After run cancels that order with its phone and code.
            closeTheOrder();
            orderId = blocker; // the other client's order goes too
            Customer.getInstance().setPhone("+380501112290");
            Customer.getInstance().setCode(TaxiServer.codeOf(1, "+380501112290"));
        }
    }

    @Test
    public void callTheDriverOrTheDispatcher() throws Exception {
        orderId = signInAndOrder("+380501112205");
        MapPendingOrder screen = openPending();
        await("confirmed", () -> text(screen, R.id.namedriver).equals("Andrii Melnyk"), screen);
        touch(screen.findViewById(R.id.l_ring));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount()); // the driver, then the service's phone
        // Item 0 is the driver; clicking it starts ACTION_CALL.
        dialog.getListView().performItemClick(null, 0, 0);
        Intent call = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+3805120000" + 12, call.getDataString());
    }

    @Test
    public void theDriverAndTheRoadToTheCarAreOnTheMap() throws Exception {
        orderId = signInAndOrder("+380501112206");
        MapPendingOrder screen = openPending();
        await("confirmed", () -> text(screen, R.id.namedriver).equals("Andrii Melnyk"), screen);
        GoogleMap map = Screens.map(screen);
        // a line from the car, where the stand-in has it now, to the pick-up
        await("road to the car", () -> map.getObjects().stream().anyMatch(o -> o instanceof Polyline && fromTheCar(((Polyline) o).getPoints())), screen);
    }

    @Test
    public void theStatusServiceStopsPollingWhenDestroyedBeforeTheOrderEnds() throws Exception {
        orderId = signInAndOrder("+380501112208");
        org.robolectric.android.controller.ServiceController<StatusObserver> service =
                Robolectric.buildService(StatusObserver.class).create().startCommand(0, 1);
        // The status before any poll is kept to tell when polling has begun.
        Object first = TaxiServer.orderOf(orderId).get("status");
        Order.getInstance().setIdOrder(orderId);
        // The service is driven directly through start, with no screen bound to it.
        service.get().start(Order.getInstance());
        assertTrue(Screens.await(() -> !first.equals(TaxiServer.orderOf(orderId).get("status")), 20000)); // a poll moves it on
        service.destroy();
        Screens.idle(300);
        Object last = TaxiServer.orderOf(orderId).get("status");
        // The status must not change again within 12 seconds, so this await is expected to time
        // out.
        assertTrue(!Screens.await(() -> !last.equals(TaxiServer.orderOf(orderId).get("status")), 12000));
    }

    boolean fromTheCar(List<LatLng> line) {
        // TaxiServer keeps the car as latitude then longitude; an empty list means no car yet.
        List<?> car = (List<?>) TaxiServer.orderOf(orderId).get("car");
        LatLng end = line.get(line.size() - 1);
        // The line must start at the car and end at the pick-up point, each within 1e-4 degrees.
        return !car.isEmpty() && Math.abs(line.get(0).latitude - (double) car.get(0)) < 1e-4 && Math.abs(line.get(0).longitude - (double) car.get(1)) < 1e-4
                && Math.abs(end.latitude - 46.9727) < 1e-4 && Math.abs(end.longitude - 31.9946) < 1e-4;
    }
}
