/*
 * Drives the saved-cards screen against TaxiServer. Two paid rides leave two cards on the server,
 * and the screen lists them with the first as default. A tap makes the second card the default in
 * TaxiService, and the remove button with its confirmation drops that card on the server and the
 * list reloads. The add button then opens Cr_WebActivity, loaded with the card page for service 1
 * and the client's phone.
 */
package org.ta.easy.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.Cr_WebActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {
    @Test
    public void theCardsAreListedOneIsMadeDefaultAndRemovedAndTheAddPageOpens() throws Exception {
        String phone = "+380501119005";
        Screens.signInToService1(phone);
        TaxiServer.markPaid(Screens.ride(1)); // each card paid with is kept
        TaxiServer.markPaid(Screens.ride(1));
        List<String> cards = TaxiServer.cardsOf(1, phone);
        // Both rides use service 1 and the same phone, so two cards must be on record before the
        // screen opens; cards.get(0) and get(1) keep that order below.
        assertEquals(2, cards.size());

        // as the drawer of MapAddressPickUp opens it (openMenuActivityItem)
        Activity screen = Screens.open(new Intent(Screens.app(), PaymentCards.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        RecyclerView list = screen.findViewById(R.id.cards);
        // The list fills from the server's answer, so the two rows are polled for up to 10
        // seconds.
        assertTrue(Screens.await(() -> list.getChildCount() == 2, 10000));
        String texts = Screens.texts(screen);
        assertTrue(texts, texts.contains("card_number: " + cards.get(0)) && texts.contains("card_number: " + cards.get(1)));
        // With no choice made yet, the first card listed is the default and its row's checkbox is
        // selected.
        assertEquals(cards.get(0), TaxiService.getInstance().getCard_default());
        assertTrue(list.getChildAt(0).findViewById(R.id.checkbox).isSelected());

        list.getChildAt(1).performClick();
        Screens.idle(100);
        assertEquals(cards.get(1), TaxiService.getInstance().getCard_default());
        assertTrue(list.getChildAt(1).findViewById(R.id.checkbox).isSelected());

        // Removal acts on the default card, which is now the second, so only the first stays on
        // the server.
        screen.findViewById(R.id.remove_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> TaxiServer.cardsOf(1, phone).size() == 1, 10000));
        assertEquals(List.of(cards.get(0)), TaxiServer.cardsOf(1, phone));
        assertTrue(Screens.await(() -> list.getChildCount() == 1, 5000)); // listed again once the server confirms
        assertTrue(Screens.texts(screen).contains("card_number: " + cards.get(0)));
        assertEquals(screen.getString(R.string.card_removed_success), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.add_card).performClick();
        Intent page = Screens.next(5000);
        assertEquals(Cr_WebActivity.class.getName(), page.getComponent().getClassName());
        WebView web = Screens.open(page).findViewById(R.id.wfp);
        // The phone is URL-encoded in the query, so its leading '+' becomes %2B.
        assertEquals("https://mykolaiv.taxi.example:443/taxi/client_app/pay_card.php?id_taxi=1&phone=%2B380501119005",
                shadowOf(web).getLastLoadedUrl());
    }
}
