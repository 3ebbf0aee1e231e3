/*
 * Exercises the profile screen against TaxiServer. Saving names and email writes them to the
 * server's client record, the local database and the Customer singleton, reopening the screen
 * reads them back, and a picked image is uploaded and copied to app storage. Other tests check
 * that a service requiring a first name blocks an empty save. They also check that the privacy
 * dialog loads the policy page, records consent, and on withdrawal deletes the client and the
 * saved service id. A last test checks that PrivacyPolicyAgree reports NOT_FOUND for a phone the
 * server does not know.
 */
package org.ta.easy.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.PrivacyPolicyAgree;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.stubs.TaxiServer;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    @Before
    public void startServer() throws Exception {
        // Runs before every test so each one talks to a running TaxiServer.
        TaxiServer.start();
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Depth-first search of the view tree for the first WebView, the view itself included; a null
     * view, or a tree without one, gives null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // The ViewGroup check sits in the loop condition, so a plain View skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theClientsDataIsSavedAndReadBackAndThePhotoUploaded() throws Exception {
        String phone = "+380501110004";
        Screens.service(1);
        Screens.restart(Screens.signIn(phone));
        Activity screen = Screens.open(new Intent(Screens.app(), ProfileSettings.class));
        Screens.idle(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.middle_name).getVisibility()); // the service does not ask for it
        field(screen, R.id.first_name).setText("Olena");
        field(screen, R.id.last_name).setText("Bondar");
        field(screen, R.id.email).setText("olena@example.com");
        screen.findViewById(R.id.btnAction).performClick();
        // The save is asynchronous, so the server record is polled; the first name is stored under
        // "name" and the last under "fam".
        assertTrue(Screens.await(() -> "Olena".equals(TaxiServer.clientOf(1, phone).get("name")), 10000));
        assertEquals("Bondar", TaxiServer.clientOf(1, phone).get("fam"));
        assertTrue(Screens.await(() -> "Olena".equals(new BaseHelper(Screens.app()).getCustomer(1).getName()), 2000)); // the drawer's name
        assertEquals("Olena", Customer.getInstance().getName());

        Activity again = Screens.open(new Intent(Screens.app(), ProfileSettings.class));
        // A fresh instance has empty fields until the server answers, so the test waits for the
        // first name to fill before comparing.
        assertTrue(Screens.await(() -> field(again, R.id.first_name).length() > 0, 10000));
        assertEquals("Olena", field(again, R.id.first_name).getText().toString());
        assertEquals("olena@example.com", field(again, R.id.email).getText().toString());

        File picked = new File(Screens.app().getCacheDir(), "picked.png");
        // A 2048-byte file of zeros is the picked picture; its size is checked later against both
        // the upload and the local copy.
        Files.write(picked.toPath(), new byte[2048]);
        again.findViewById(R.id.profile_image).performClick();
        // The tap must start a GET_CONTENT chooser for a result; that result is then fed back with
        // the file's Uri as its data.
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(Screens.await(() -> !((List<?>) TaxiServer.clientOf(1, phone).get("photos")).isEmpty(), 10000));
        // The size the server records for the upload must exceed the file's 2048 bytes, while the
        // copy in files/taxiadmin keeps exactly 2048.
        assertTrue((Integer) ((List<?>) TaxiServer.clientOf(1, phone).get("photos")).get(0) > 2048);
        assertEquals(2048, new File(Screens.app().getFilesDir(), "taxiadmin").length()); // where the drawer shows it from
    }

    @Test
    public void aRequiredNameIsNotSavedEmpty() throws Exception {
        Screens.service(2); // asks for the first name
        Screens.restart(Screens.signIn("+37369110007"));
        Activity screen = Screens.open(new Intent(Screens.app(), ProfileSettings.class));
        assertTrue(Screens.await(() -> screen.findViewById(R.id.middle_name).getVisibility() == View.GONE, 10000)); // what the service asks for came

        // Every field is left empty when save is pressed; the first name must show an error and
        // the saved toast must not appear.
        screen.findViewById(R.id.btnAction).performClick();
        // One second gives any save request and toast time to happen before the negative check.
        Screens.idle(1000);

        assertNotNull(field(screen, R.id.first_name).getError());
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.profile_saved)));
    }

    @Test
    public void thePrivacyPolicyIsShownAgreedAndTheConsentWithdrawn() throws Exception {
        String phone = "+380501110005";
        Screens.service(1);
        Screens.restart(Screens.signIn(phone));
        Activity screen = Screens.open(new Intent(Screens.app(), ProfileSettings.class));

        screen.findViewById(R.id.privacy).performClick();
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's WebView is found inside its decor view, since AlertDialog gives no direct
        // handle to it.
        WebView page = webView(policy.getWindow().getDecorView());
        assertEquals("https://mykolaiv.taxi.example/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // The positive button sends consent; the server's client record then has privacy set to
        // true.
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> Boolean.TRUE.equals(TaxiServer.clientOf(1, phone).get("privacy")), 10000));

        screen.findViewById(R.id.privacy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Screens.await(() -> TaxiServer.clientOf(1, phone) == null, 10000)); // the server dropped the client's data
        assertTrue(Screens.await(() -> { // once the app has the server's answer
            TextView bye = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return bye != null && bye.getText().toString().equals("Your account has been deleted.");
        }, 10000));
        // Reading with a default of 0 means the stored id was removed or reset to 0.
        assertEquals(0, screen.getSharedPreferences("settingService", 0).getInt("id", 0)); // and the app's settings went
    }

    // the server refuses the consent or its withdrawal (a client it does not know): the caller is told
    @Test
    public void aConsentTheServerRefusesIsToldAsAnError() throws Exception {
        Screens.service(1);
        Customer stranger = new Customer();
        stranger.setPhone("+380501110006");
        stranger.setCode("1234");
        // One agree and one withdrawal are sent for a phone never signed in; each must end in
        // onError with NOT_FOUND, since onComplete would leave NONE.
        for (boolean agree : new boolean[] {true, false}) {
            // A one-element array lets the anonymous listener hand its result to the test thread;
            // null means no answer yet.
            ServerFails[] told = new ServerFails[1];
            new PrivacyPolicyAgree(new Options(TaxiService.getInstance(), stranger), agree, new PrivacyPolicyAgree.OnPolicyAgreeListener() {
                public void onComplete() { told[0] = ServerFails.NONE; }
                public void onError(ServerFails error) { told[0] = error; }
            });
            assertTrue(Screens.await(() -> told[0] != null, 10000));
            assertEquals(ServerFails.NOT_FOUND, told[0]);
        }
    }
}
