/*
 * Tests the phone sign-in screen up to the SMS-code screen. Before each test TaxiServer starts and
 * service 1 is made the current service. open builds the screen with that service in
 * NUMBER_PARAMS, waits until container02 is shown, taken here as the service's info having
 * arrived, and sets the country picker to Ukraine. The tests then tick the agreement, fill the
 * number, click action and read the PHONE_NUMBER extra of the activity started next, or the latest
 * toast. Two tests stop the server before opening so the info request fails, and start it again
 * before the click, so only the code request reaches it.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthPhoneActivityTest {
    private AuthPhoneActivity screen;

    @Before
    public void start() throws Exception {
        TaxiServer.start();
        Screens.service(1);
    }

    // the screen as Loader and the service chooser open it, once the service's info arrived
    private void open(String errorPhone) throws Exception {
        Intent intent = new Intent(Screens.app(), AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance());
        // ERROR_PHONE is put only when given; with it the screen uses that phone and disables the
        // number field.
        if (errorPhone != null) intent.putExtra("ERROR_PHONE", errorPhone);
        screen = (AuthPhoneActivity) Screens.open(intent);
        assertTrue(Screens.await(() -> screen.findViewById(R.id.container02).getVisibility() == View.VISIBLE, 10000));
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("UA");
    }

    @Test
    public void afterAgreeingToThePrivacyPolicyTheCodeIsSentToThePhone() throws Exception {
        open(null);
        assertTrue(Screens.texts(screen).contains("privacy: I agree with the privacy policy"));
        // The action button stays disabled until the privacy checkbox is ticked.
        assertFalse(screen.findViewById(R.id.action).isEnabled());
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        ((EditText) screen.findViewById(R.id.numberField)).setText("0501234567");
        screen.findViewById(R.id.action).performClick();

        Intent next = Screens.next(10000);
        assertEquals(AuthSmsActivity.class.getName(), next.getComponent().getClassName());
        // With the Ukrainian prefix the typed "0501234567" loses its leading zero: "+380" and
        // "501234567" give "+380501234567".
        assertEquals("+380501234567", next.getStringExtra("PHONE_NUMBER"));
        // codeOf returns a code once the server has issued one for this service and phone.
        assertNotNull(TaxiServer.codeOf(1, "+380501234567"));
    }

    @Test
    public void aNumberTheFieldFormatsIsSentWithoutItsSpaces() throws Exception {
        open(null);
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        EditText field = screen.findViewById(R.id.numberField);
        field.setText("+380501234567");
        // The field inserts spaces as it shows the number; the sent number below has none.
        assertEquals("+380 50 123 4567", field.getText().toString()); // as the field shows it
        screen.findViewById(R.id.action).performClick();

        assertEquals("+380501234567", Screens.next(10000).getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void aServiceOfTheInternationalFormatGetsTheNumberAfterDoubleZero() throws Exception {
        // Stopping the server before opening makes the service's info fail, so the format "00" set
        // next is what the screen uses.
        TaxiServer.stop(); // no info from the service: its format from the list ("00") stays
        TaxiService.getInstance().setPhoneFormat("00");
        screen = (AuthPhoneActivity) Screens.open(new Intent(Screens.app(), AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance()));
        Screens.idle(1000);

        // The server is started again only for the code request made by the click.
        TaxiServer.start();
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("UA");
        ((EditText) screen.findViewById(R.id.numberField)).setText("380501234567");
        screen.findViewById(R.id.action).performClick();
        // With the "00" format the typed "380501234567" is sent after a double zero: "00" plus
        // "380501234567".
        assertEquals("00380501234567", Screens.next(10000).getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void anEmptyOrTooShortNumberIsRefused() throws Exception {
        open(null);
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        screen.findViewById(R.id.action).performClick();
        // Clicking with an empty field shows the phone_empty toast and sends nothing.
        assertEquals(screen.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.numberField)).setText("1234");
        screen.findViewById(R.id.action).performClick();
        // "1234" becomes "+380" plus "1234" = "+3801234", which the screen refuses as not valid.
        assertEquals("The number +3801234 is not valid", ShadowToast.getTextOfLatestToast());
        // No activity is started within 1 s after the refusals.
        assertNull(Screens.next(1000));
    }

    @Test
    public void withoutTheServicesInfoNextStillSignsInOnceTheServerAnswers() throws Exception {
        TaxiServer.stop();
        screen = (AuthPhoneActivity) Screens.open(new Intent(Screens.app(), AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance()));
        // The failed info request leaves the screen without the service's info.
        Screens.idle(1000); // the service's info fails

        TaxiServer.start();
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("UA");
        ((EditText) screen.findViewById(R.id.numberField)).setText("0501234568");
        screen.findViewById(R.id.action).performClick();

        // The SMS screen is built from the intent the phone screen started, so its extras are
        // those the phone screen set.
        Activity sms = Screens.open(Screens.next(10000));
        ((EditText) sms.findViewById(R.id.smsField)).setText(TaxiServer.codeOf(1, "+380501234568"));
        sms.findViewById(R.id.btnAction).performClick();
        // The right code from the server leads on to the profile form.
        assertEquals(ProfileEdit.class.getName(), Screens.open(Screens.next(10000)).getClass().getName());
    }

    @Test
    public void aPhoneTheServiceNamedIsUsedAsGiven() throws Exception {
        open("+380671112233");
        // A phone named in ERROR_PHONE locks the number field, so only that phone can be sent.
        assertFalse(screen.findViewById(R.id.numberField).isEnabled());
        ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
        screen.findViewById(R.id.action).performClick();

        assertEquals("+380671112233", Screens.next(10000).getStringExtra("PHONE_NUMBER"));
    }
}
