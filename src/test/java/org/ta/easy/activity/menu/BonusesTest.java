/*
 * Signs in to service 1 with a fresh phone number in each test, so every client starts with no
 * bonuses. It then checks the promo screen's answers and invite details, and the bonus screen's
 * balance, limits and history. The register helper fills the promo form, clicks and waits for the
 * server's reply in the result view; the second test uses it to create the one history entry.
 */
package org.ta.easy.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class BonusesTest {
    @Before
    public void startServer() throws Exception {
        TaxiServer.start();
    }

    // registers a code on the promo screen and returns what the screen answers
    private static String register(Activity promo, String code) throws InterruptedException {
        TextView result = promo.findViewById(R.id.result);
        // Clearing the result lets the wait below tell the new answer from the previous one;
        // otherwise a second call would return the old text at once.
        result.setText("");
        ((EditText) promo.findViewById(R.id.promo)).setText(code);
        promo.findViewById(R.id.btnAction).performClick();
        // If nothing arrives within 10 seconds the empty text is returned and the caller's
        // assertion fails on it.
        Screens.await(() -> result.length() > 0, 10000);
        return result.getText().toString();
    }

    @Test
    public void aPromoCodeIsCheckedAndTheInviteCodeAndLinkAreShown() throws Exception {
        Screens.service(1);
        Screens.restart(Screens.signIn("+380501110001"));
        Activity promo = Screens.open(new Intent(Screens.app(), ActivityPromo.class));

        // Codes come back upper-cased: "nope" is reported as NOPE, "welcome" credits 50.0, and
        // "WELCOME" is then the same code already used.
        assertEquals("Unknown promo code NOPE", register(promo, "nope"));
        assertEquals("50.0 bonuses added\nYour balance: 50.0", register(promo, "welcome"));
        assertEquals("The promo code WELCOME was already used", register(promo, "WELCOME"));
        assertEquals("INV0001", ((TextView) promo.findViewById(R.id.invite_code)).getText().toString());
        // The link is built from the server address, the invite code and service id 1 from the
        // sign-in.
        assertEquals("http://mykolaiv.taxi.example:443/taxi/bonus/?promo=INV0001&id_taxi=1",
                ((TextView) promo.findViewById(R.id.invite_link)).getText().toString());
    }

    @Test
    public void theBonusScreenShowsBalanceLimitsAndHistory() throws Exception {
        Screens.service(1);
        Screens.restart(Screens.signIn("+380501110002"));
        Activity bonus = Screens.open(new Intent(Screens.app(), BonusActivity.class));
        // The balance is filled from the server, so it is awaited before the limits are read.
        Screens.await(() -> ((TextView) bonus.findViewById(R.id.balance)).length() > 0, 10000);
        assertEquals("Per order: from 0.0 to 50.0%", ((TextView) bonus.findViewById(R.id.limits)).getText().toString());
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.empty).getVisibility()); // no operations yet

        register(Screens.open(new Intent(Screens.app(), ActivityPromo.class)), "WELCOME");
        // A new BonusActivity is opened so it loads again after the 50.0 credit.
        Activity again = Screens.open(new Intent(Screens.app(), BonusActivity.class));
        Screens.await(() -> Screens.texts(again).contains("+50.0"), 10000);
        String texts = Screens.texts(again);
        // Each expected line ends with a newline, so 50.0 cannot match a longer number such as
        // 50.05.
        assertTrue(texts, texts.contains("balance: Balance: 50.0\n"));
        assertTrue(texts, texts.contains("title: +50.0\n"));
        assertEquals(View.GONE, again.findViewById(R.id.empty).getVisibility());
    }
}
