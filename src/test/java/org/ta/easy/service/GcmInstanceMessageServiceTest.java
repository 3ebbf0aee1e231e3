/*
 * Robolectric test of one push message's path through the app, from arrival to display. It signs
 * in under PHONE on the stub server and keeps the Messages screen running. It then feeds a new
 * token and an HTML-bodied push straight into GcmInstanceMessageService. It checks that the server
 * record gets both, and that a notification is posted with the HTML reduced to plain text. Tapping
 * that notification starts PushMessage, and so does a row in the Messages list, whose link span
 * starts a browser view. A later promo push replaces the notification, with no content intent.
 */
package org.ta.easy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.dialog.PushMessage;
import org.ta.easy.activity.menu.Messages;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class GcmInstanceMessageServiceTest {
    /**
     * Used both to sign in and as the key for reading the client record back from
     * TaxiServer.clientOf(1, PHONE).
     */
    private static final String PHONE = "+380501110003";

    @Test
    public void aPushIsStoredNotifiedAcknowledgedListedAndOpened() throws Exception {
        TaxiServer.start();
        Screens.service(1);
        Screens.restart(Screens.signIn(PHONE));
        // This Messages instance stays running so the notification's content intent can later be
        // delivered to it through newIntent.
        ActivityController<Messages> running = Robolectric.buildActivity(Messages.class).setup();
        GcmInstanceMessageService service = Robolectric.setupService(GcmInstanceMessageService.class);

        // The token and the push go to the service directly, with no Firebase delivery; their
        // effect on the server is only checked afterwards by polling.
        service.onNewToken("token-42");
        // The body holds an anchor tag, and every check below expects only its link text,
        // "details", to show.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "notification", "id", "1",
                "body", "Night rides -20%: <a href=\"https://waysmart.example/night\">details</a>")));

        // Screens.await returns whether the condition held within 10000 ms. The condition needs
        // both the stored token and at least one recorded push.
        assertTrue(Screens.await(() -> "token-42".equals(TaxiServer.clientOf(1, PHONE).get("push_token"))
                && !((List<?>) TaxiServer.clientOf(1, PHONE).get("pushes")).isEmpty(), 10000));
        // A push whose type is "notification" is expected to be recorded with push_type 0.
        assertEquals(0, ((Map<?, ?>) ((List<?>) TaxiServer.clientOf(1, PHONE).get("pushes")).get(0)).get("push_type"));
        NotificationManager notifications = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 7878 is the id the notification is read under. The promo check below reads the same id,
        // so the second notification replaces this one.
        Notification shown = shadowOf(notifications).getNotification(7878);
        assertEquals("WaySmart", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Night rides -20%: details", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()); // as PushMessage shows it

        // a tap on the notification brings the running screen back, which opens the last push
        running.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        // The running screen must react to the tap's intent by starting PushMessage.
        Intent opened = Screens.next(2000);
        assertEquals(PushMessage.class.getName(), opened.getComponent().getClassName());

        // the messages screen lists it and opens it
        Activity messages = Screens.open(new Intent(Screens.app(), Messages.class));
        // The screen's full text is the failure message, so a mismatch shows what was actually
        // listed.
        assertTrue(Screens.texts(messages), Screens.texts(messages).contains("message: Night rides -20%: details\n"));
        RecyclerView list = messages.findViewById(R.id.list);
        // The first row is this push, since it is the only one received so far.
        list.getChildAt(0).performClick();
        Activity push = Screens.open(Screens.next(2000));
        assertEquals("WaySmart", ((TextView) push.findViewById(R.id.title)).getText().toString());
        Spanned text = (Spanned) ((TextView) push.findViewById(R.id.message)).getText();
        assertEquals("Night rides -20%: details", text.toString());
        // The first ClickableSpan is the anchor. Clicking it must start ACTION_VIEW with the href
        // as data.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(push.findViewById(R.id.message));
        Intent link = Screens.next(2000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://waysmart.example/night", link.getDataString());
        assertNotNull(push.findViewById(R.id.btnAction));

        // a promo push is shown too, with nothing to open on a tap (Message gives it no intent)
        service.onMessageReceived(new RemoteMessage(Map.of("type", "promo", "id", "1", "body", "Code <b>NIGHT20</b>")));
        Notification promo = shadowOf(notifications).getNotification(7878);
        // A promo push posts a notification without a content intent, so tapping it opens nothing.
        assertNull(promo.contentIntent);
        assertEquals("Code NIGHT20", promo.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
