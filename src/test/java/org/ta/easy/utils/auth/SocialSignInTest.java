/*
 * Robolectric tests of the Google, Facebook and Instagram log-ins offered on AuthPhoneActivity.
 * Before each test the stub server starts, service 2 is chosen, the customer is swapped for a new
 * one, and the phone screen opens. The setup then waits until the Google button is visible. logIn
 * clicks a button and answers the activity it started with RESULT_OK and the given extras. The
 * Google case continues through the phone number and the SMS code to the profile form. The
 * Instagram case drives the library's LoginActivity and its WebView client directly.
 */
package org.ta.easy.utils.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;
import org.taldador.instagram.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /**
     * Opened fresh before each test and shared by logIn and the tests.
     */
    private Activity phone;

    // the phone screen of WaySmart Chisinau, which offers Google and Facebook log-ins
    @Before
    public void open() throws Exception {
        TaxiServer.start();
        Screens.service(2);
        // A new Customer replaces the current client, so no sign-in state from an earlier test
        // carries over.
        Customer.getInstance().changeClient(new Customer());
        phone = Screens.open(new Intent(Screens.app(), AuthPhoneActivity.class).putExtra("NUMBER_PARAMS", TaxiService.getInstance()));
        // No click happens until the Google button is visible, waiting up to 10000 ms.
        assertTrue(Screens.await(() -> phone.findViewById(R.id.auth_google).getVisibility() == View.VISIBLE, 10000));
    }

    // the network's log-in screen answers the app
    private void logIn(int button, Intent answer) throws Exception {
        phone.findViewById(button).performClick();
        // receiveResult answers the intent the button started, so the screen's onActivityResult
        // gets that intent's request code with RESULT_OK and the extras.
        shadowOf(phone).receiveResult(Screens.next(1000), Activity.RESULT_OK, answer);
        Screens.idle(100);
    }

    @Test
    public void theGoogleAccountsNameAndEmailFillTheProfileFormOnceThePhoneIsConfirmed() throws Exception {
        // The GoogleSignIn stub reads these extras, and the "id" makes the sign-in succeed.
        logIn(R.id.auth_google, new Intent().putExtra("id", "g-1").putExtra("displayName", "Ion Rusu").putExtra("email", "ion@example.com"));

        ((CountryCodePicker) phone.findViewById(R.id.ccp)).setCountryForNameCode("MD");
        ((EditText) phone.findViewById(R.id.numberField)).setText("69123457");
        ((CheckBox) phone.findViewById(R.id.agree)).setChecked(true);
        phone.findViewById(R.id.action).performClick();
        // The SMS code is read from the stub server under the full number: country code 373 for MD
        // plus the digits typed.
        Activity sms = Screens.open(Screens.next(10000));
        ((EditText) sms.findViewById(R.id.smsField)).setText(TaxiServer.codeOf(2, "+37369123457"));
        sms.findViewById(R.id.btnAction).performClick();

        // The profile form after the SMS step must be prefilled with the Google account's name and
        // email.
        Activity form = Screens.open(Screens.next(10000));
        assertEquals("Ion Rusu", ((EditText) form.findViewById(R.id.first_name)).getText().toString());
        assertEquals("ion@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aFailedLogInShowsItsError() throws Exception {
        // An intent with no extras still comes back as RESULT_OK, yet the Facebook path is
        // expected to report a failure toast.
        logIn(R.id.auth_fb, new Intent());

        assertEquals("Facebook log-in failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instagramsWebLogInAnswersTheCodeItsRedirectCarries() throws Exception {
        phone.findViewById(R.id.auth_inst).performClick();
        // The activity is built from the intent the button started for a result, so it receives
        // the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(phone).getNextStartedActivityForResult().intent).setup().get();
        WebView web = login.findViewById(org.taldador.instagram.R.id.login);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.instagram.com/oauth/authorize/?client_id="));
        // A redirect URL carrying code=c-42 is passed to the WebView client as if the page had
        // navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://brand.example/instagram?code=c-42");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("c-42", shadowOf(login).getResultIntent().getStringExtra("UserCode"));
        // isFinishing shows the activity called finish after setting its result.
        assertTrue(login.isFinishing());
    }
}
