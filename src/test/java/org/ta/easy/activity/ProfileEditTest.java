/*
 * Drives a sign-in whose service requires a first name through the profile form and on to the map
 * screen, under Robolectric with the local TaxiServer answering requests. The test checks that the
 * form shows only the requested fields and refuses an empty name. It also checks that an answer
 * rejecting the update command keeps the user on the form, and that the saved name then appears in
 * the map's drawer header. Location rights and an enabled GPS provider are set before sign-in so
 * the map opened at the end can start.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.R;
import org.ta.easy.Screens;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.stubs.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @Test
    public void theFieldsLoginAsksForAreFilledSavedAndTheMapFollows() throws Exception {
        TaxiServer.start();
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Screens.service(2); // asks for the first name
        // Screens.restart runs the launcher after sign-in, so the returned intent is the first
        // screen the app chooses; with a required field missing it must be ProfileEdit, not the
        // map.
        Intent form = Screens.restart(Screens.signIn("+37369123456"));
        assertEquals(ProfileEdit.class.getName(), form.getComponent().getClassName());

        ProfileEdit screen = (ProfileEdit) Screens.open(form);
        EditText name = screen.findViewById(R.id.first_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.middle_name).getVisibility());
        screen.findViewById(R.id.btnAction).performClick();
        // With the name empty the click only marks the field; Screens.next returning null after
        // 500 ms shows no screen was started.
        assertNotNull(name.getError());
        assertNull(Screens.next(500));

        name.setText("Ion");
        // an older server that does not know the update: the user is told and may save again
        TaxiServer.answerNext("set_user_info", 200, "{\"unknown_command\":\"set_user_info\",\"api\":\"0.5.5\"}");
        screen.findViewById(R.id.btnAction).performClick();
        // The button becoming enabled again marks the end of the failed request, so the toast
        // check below does not race it.
        assertTrue(Screens.await(() -> screen.findViewById(R.id.btnAction).isEnabled(), 10000));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.error_command_unknown)));
        // No override is queued for this click, so the server answers normally and the app moves
        // on.
        screen.findViewById(R.id.btnAction).performClick();

        Intent map = Screens.next(10000);
        assertEquals(MapAddressPickUp.class.getName(), map.getComponent().getClassName());
        NavigationView drawer = Screens.open(map).findViewById(R.id.navigation);
        // Header 0 of the drawer shows the name just saved, so the update reached the client data
        // the map screen reads.
        assertEquals("Ion", ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_name)).getText().toString());
    }
}
