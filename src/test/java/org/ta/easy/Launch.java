package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.AuthSmsActivity;
import org.ta.easy.activity.Loader;
import org.ta.easy.activity.ProfileEdit;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.stubs.TaxiServer;

/**
 * The start command (see README): starts the taxi server stand-in and the app as Android would, the application Main and
 * then the launcher Loader, follows the screens it opens, prints each one's texts and draws it to target/screens/.
 * Where a screen waits for the user, it does what a new user would: picks the first language and the first service, types
 * a phone number and the code the server sent, fills the profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    static final String PHONE = "501234567";

    @Test
    public void start() throws Exception {
        TaxiServer.start();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(Screens.app(), Loader.class);
        // At most 10 screens, so screens that keep opening one another still end the run.
        for (int i = 1; intent != null && i <= 10; i++) {
            Activity screen = Screens.open(intent);
            // The phone screen gets only 3 s before act() fills it; the others get 10 s to load
            // and move on.
            Intent next = Screens.next(screen instanceof AuthPhoneActivity ? 3000 : 10000);
            String name = screen.getClass().getSimpleName();
            System.out.println("=== " + i + ". " + name + "\n" + Screens.texts(screen));
            Screens.png(screen, new File("target/screens/" + i + "-" + name + ".png"));
            // A screen that started nothing gets the user's step. If it has none, or that step
            // starts nothing either, the run ends.
            intent = next != null ? next : act(screen) ? Screens.next(10000) : null;
        }
    }

    // the user's step on a screen that waits for one; false if there is none
    private static boolean act(Activity screen) {
        if (screen instanceof LangActivity) {
            Screens.pickLanguage(screen);
        } else if (screen instanceof ActivityTaxiServiceList) {
            RecyclerView list = screen.findViewById(R.id.list);
            // Needs the list laid out with at least one row, or getChildAt(0) is null.
            list.getChildAt(0).performClick();
        } else if (screen instanceof AuthPhoneActivity) {
            ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("UA");
            ((EditText) screen.findViewById(R.id.numberField)).setText(PHONE);
            ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
            screen.findViewById(R.id.action).performClick();
        } else if (screen instanceof AuthSmsActivity) {
            ((EditText) screen.findViewById(R.id.smsField)).setText(TaxiServer.codeOf(TaxiService.getInstance().getId(), "+380" + PHONE));
            screen.findViewById(R.id.btnAction).performClick();
        } else if (screen instanceof ProfileEdit) {
            ((EditText) screen.findViewById(R.id.first_name)).setText("Olena");
            ((EditText) screen.findViewById(R.id.last_name)).setText("Bondar");
            screen.findViewById(R.id.btnAction).performClick();
        } else return false;
        return true;
    }
}
