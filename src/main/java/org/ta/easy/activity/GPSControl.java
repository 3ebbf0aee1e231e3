/*
 * Sends the client on to the pick-up map once device location is turned on. While the screen is in
 * front, a handler runs the check at once and then every 500 ms. When the GPS or network provider
 * is enabled, it starts MapAddressPickUp in a fresh task and closes itself. Polling starts in
 * onResume and stops in onPause, so it never runs in the background. The button opens the system
 * location settings.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.TaxiService;

public class GPSControl extends BaseActivity {
    private final Handler mHandler = new Handler();
    // Checks every half second, while the screen is shown, whether location is on
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Either provider is enough. If the location service is null, the check simply runs
            // again in half a second.
            if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                Intent intent = new Intent(GPSControl.this, MapAddressPickUp.class);
                // Clearing the task leaves nothing behind the map, so pressing back from it can't
                // return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_control);
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen covers this one. Coming back triggers onResume, which checks
                // again straight away instead of waiting for the next tick.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        set_buttons(findViewById(R.id.action), TaxiService.getInstance().getBrandColor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mCheck);
    }

    @Override
    protected void onPause() {
        // Removing the pending run stops the loop. Without it, the loop would keep rescheduling
        // itself, and could start the map even while the screen is paused.
        mHandler.removeCallbacks(mCheck);
        super.onPause();
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
