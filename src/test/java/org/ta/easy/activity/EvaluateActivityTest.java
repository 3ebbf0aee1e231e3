/*
 * Covers the rating screen for a finished ride. It shows the ride's car, addresses and currency,
 * sends the star rating, comment and blacklist choice to the TaxiServer and then opens the pick-up
 * map. The driver and car photos stop flipping once the screen is destroyed. The open helper
 * starts the screen with the order id and new-task flags and waits until the ride content is
 * shown, so every test begins after the ride has loaded. Stars are given by clicking a child of
 * the evaluate row, and the outcome is read back from the server's order map.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    // as MapPendingOrder opens it when the ride is over
    private static EvaluateActivity open(int orderId) throws Exception {
        // NEW_TASK together with CLEAR_TASK makes the screen the only one in a fresh task.
        Intent intent = new Intent(Screens.app(), EvaluateActivity.class).putExtra("evaluate_order_id", orderId)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        EvaluateActivity screen = (EvaluateActivity) Screens.open(intent);
        // ride_content turns visible once the ride's details are loaded, allowed up to 10000 ms.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.ride_content).getVisibility() == View.VISIBLE, 10000));
        return screen;
    }

    /**
     * The stars are the evaluate group's children in order, so value 5 clicks child index 4; value
     * runs from 1 to the child count.
     */
    private static void star(EvaluateActivity screen, int value) {
        ((ViewGroup) screen.findViewById(R.id.evaluate)).getChildAt(value - 1).performClick();
    }

    @Test
    public void theTripIsShownAndTheRatingGoesToTheServerThenTheMap() throws Exception {
        Screens.signInToService1("+380501119001");
        int id = Screens.ride(0);
        EvaluateActivity screen = open(id);

        String texts = Screens.texts(screen);
        // Each check passes the whole text dump as its message, so a failure shows what was on
        // screen.
        assertTrue(texts, texts.contains("driver_title: VW Touran, BE 1456 AA"));
        assertTrue(texts, texts.contains("history_address_start: soborna 12"));
        assertTrue(texts, texts.contains("history_address_finish: pushkinska 70"));
        assertTrue(texts, texts.contains("history_address_cost_currency: UAH"));

        star(screen, 5);
        ((EditText) screen.findViewById(R.id.comment)).setText("Careful driver");
        screen.findViewById(R.id.btnAction).performClick();

        assertEquals(MapAddressPickUp.class.getName(), Screens.next(10000).getComponent().getClassName());
        Map<String, Object> order = TaxiServer.orderOf(id);
        // The server keeps rate 5, the comment as typed, and blacklist false because the box was
        // never ticked.
        assertEquals(5, order.get("rate"));
        assertEquals("Careful driver", order.get("comment"));
        assertEquals(false, order.get("blacklist"));
    }

    @Test
    public void aLowOrEmptyRatingNeedsACommentAndALowOneMayBlacklistTheDriver() throws Exception {
        Screens.signInToService1("+380501119002");
        int id = Screens.ride(0);
        EvaluateActivity screen = open(id);

        // Sending with no star and no comment only shows the leave-your-comment toast: nothing
        // opens within 1000 ms and the server's rate stays -1.
        screen.findViewById(R.id.btnAction).performClick();
        assertEquals(screen.getString(R.string.leave_your_comment), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(1000));
        assertEquals(-1, TaxiServer.orderOf(id).get("rate"));

        star(screen, 2);
        CheckBox blacklist = screen.findViewById(R.id.checkBox2);
        // A low rating of 2 shows the blacklist box; ticking it and adding a comment lets the send
        // go through.
        assertEquals(View.VISIBLE, blacklist.getVisibility());
        blacklist.setChecked(true);
        ((EditText) screen.findViewById(R.id.comment)).setText("Rude");
        screen.findViewById(R.id.btnAction).performClick();

        assertEquals(MapAddressPickUp.class.getName(), Screens.next(10000).getComponent().getClassName());
        assertEquals(2, TaxiServer.orderOf(id).get("rate"));
        assertEquals(true, TaxiServer.orderOf(id).get("blacklist"));
    }

    @Test
    public void theDriverAndCarPhotosStopTurningOnceTheScreenIsClosed() throws Exception {
        Screens.signInToService1("+380501119003");
        int id = Screens.ride(0);
        // Built through an ActivityController rather than Screens.open, so the test drives pause,
        // stop and destroy itself.
        org.robolectric.android.controller.ActivityController<EvaluateActivity> controller = org.robolectric.Robolectric.buildActivity(
                EvaluateActivity.class, new Intent(Screens.app(), EvaluateActivity.class).putExtra("evaluate_order_id", id)).setup();
        assertTrue(Screens.await(() -> controller.get().findViewById(R.id.ride_content).getVisibility() == View.VISIBLE, 10000));
        com.wajahatkarim3.easyflipview.EasyFlipView photos = controller.get().findViewById(R.id.profile_image);
        controller.pause().stop().destroy();
        Screens.idle(300);
        // After destroy and a 300 ms settle the current side is recorded; it must not change in
        // the next 6000 ms, which shows the flipping stopped with the screen.
        boolean side = photos.isFrontSide();
        assertTrue(!Screens.await(() -> photos.isFrontSide() != side, 6000));
    }
}
