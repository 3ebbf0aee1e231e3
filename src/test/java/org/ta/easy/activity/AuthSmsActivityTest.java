/*
 * Tests the SMS-code screen: the code typed in, the call asked for after 30 s, and the network
 * watch across pause and resume. Before each test TaxiServer starts, service 1 becomes current and
 * the client is reset; then a code for PHONE is requested through CodeAuthorization as the phone
 * screen would, and the setup waits until the server answers so that codeOf(1, PHONE) holds a
 * code. The screen then opens with the phone, an empty AUTH_SMS and requirements that allow both
 * SMS and call. Tests check the next started activity, the latest toast, the call button's state
 * and the connectivity shadow's registered callbacks.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Requirements;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class AuthSmsActivityTest {
    private static final String PHONE = "+380509876543";
    private AuthSmsActivity screen;

    // the code screen as the phone screen opens it once the service sent the code
    @Before
    public void open() throws Exception {
        TaxiServer.start();
        Screens.service(1);
        // A new client keeps any phone or code from an earlier test out of this one.
        Customer.getInstance().changeClient(new Customer());
        boolean[] sent = new boolean[1];
        new CodeAuthorization(new CodeAuthorization.Message(TaxiService.getInstance(), PHONE, false),
                new CodeAuthorization.OnGetSMSTaskListener() {
                    @Override
                    public void onSuccess(String phone, String code) {
                        // The phone is stored as the phone screen does; sent turns true only on
                        // success, and the setup fails after 10 s otherwise.
                        Customer.getInstance().setPhone(phone);
                        sent[0] = true;
                    }

                    @Override
                    public void onServerException(String message) {
                    }

                    @Override
                    public void onError(ServerFails fail) {
                    }
                });
        assertTrue(Screens.await(() -> sent[0], 10000));
        // The requirements allow the code by SMS and by call, which the call test relies on.
        Requirements requirements = new Requirements(new JSONObject("{\"auth\":{\"sms\":true,\"call\":true}}"));
        screen = (AuthSmsActivity) Screens.open(new Intent(Screens.app(), AuthSmsActivity.class).putExtra("PHONE_NUMBER", PHONE)
                .putExtra("AUTH_SMS", "").putExtra("REQUIRED_PROFILE_FIELDS", requirements));
    }

    /**
     * Types the code into the field and clicks the confirm button.
     */
    private void enter(String code) {
        ((EditText) screen.findViewById(R.id.smsField)).setText(code);
        screen.findViewById(R.id.btnAction).performClick();
    }

    @Test
    public void theCodeFromTheSmsSignsInAndTheProfileFormFollows() throws Exception {
        enter(TaxiServer.codeOf(1, PHONE));

        Intent next = Screens.next(10000);
        assertEquals(ProfileEdit.class.getName(), next.getComponent().getClassName());
        // The profile form gets the client with PHONE, and the current client now holds the code
        // the server issued.
        assertEquals(PHONE, next.<Customer>getParcelableExtra("USER_PROFILE_DATA").getPhone());
        assertEquals(TaxiServer.codeOf(1, PHONE), Customer.getInstance().getCode());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        String code = TaxiServer.codeOf(1, PHONE);
        // Picks a code other than the issued one: "1111", or "2222" if "1111" was issued.
        enter(code.equals("1111") ? "2222" : "1111");

        // The button is enabled again once the server refused the code, and only then is the toast
        // checked.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.btnAction).isEnabled(), 10000));
        assertEquals(screen.getString(R.string.error_params), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(500));
    }

    @Test
    public void theCodeCanComeByACall() throws Exception {
        assertEquals("No SMS within 30 s? Request a call with the code.", ((TextView) screen.findViewById(R.id.explanation)).getHint().toString());
        // Moving the main looper on by 30 s lets the screen's wait for the SMS run out, after
        // which the call request is offered.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        View call = screen.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.web_request).getVisibility());

        call.performClick();

        // The call button stays disabled while a call is awaited.
        assertFalse(call.isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.helper)).getHint().toString().startsWith(screen.getString(R.string.wait_for_call)));
        // The call request alone, with no code typed, leads on to the profile form.
        assertEquals(ProfileEdit.class.getName(), Screens.next(10000).getComponent().getClassName());
    }

    @Test
    public void aCallRequestThatFailedCanBeMadeAgain() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        View call = screen.findViewById(R.id.fab);
        // With the server stopped the call request fails.
        TaxiServer.stop();
        call.performClick();
        assertTrue(Screens.await(call::isEnabled, 10000)); // the request failed at once
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        // Another 30 s later the button is still enabled, so the user can ask for a call again.
        assertTrue(call.isEnabled());
    }

    @Test
    public void theScreenWatchesTheNetworkOnlyWhileInFront() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A second screen is built from the same intent; the screen from the setup keeps its own
        // watch, which is counted in the baseline.
        ActivityController<AuthSmsActivity> sms = Robolectric.buildActivity(AuthSmsActivity.class, screen.getIntent()).setup();
        Screens.idle(500); // a watch is subscribed on a background thread, and only then does a pause end it
        // The baseline is taken after the background subscription has had time to register.
        int watching = network.getNetworkCallbacks().size();
        // Each pause ends the watch and each resume subscribes again, so two cycles must leave the
        // count as it was.
        sms.pause().resume(); // the user reads the SMS in another app, twice
        Screens.idle(500);
        sms.pause().resume();
        Screens.idle(500);
        assertEquals(watching, network.getNetworkCallbacks().size());
        sms.pause().stop().destroy();
        Screens.idle(500);
        // Destroying this screen removes exactly its own callback; the setup's screen still
        // watches.
        assertEquals(watching - 1, network.getNetworkCallbacks().size());
    }
}
