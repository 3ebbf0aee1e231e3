/*
 * Screen shown while the device has no network, reporting back to the activity that started it for
 * a result. The user can cancel or open the Wi-Fi or data roaming settings, while a background
 * thread polls connectivity every 500 ms. Both endings return RESULT_OK, and BUNDLE_RESULT_CANCEL
 * tells the caller whether the user gave up (true) or the connection came back (false).
 */
package org.ta.easy.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;

public class NetControl extends BaseActivity {
	/**
	 * Written on the UI thread by the poll and read by the background loop; true ends the loop.
	 */
	private boolean statusConn = false;
	public static final int REQUEST_CODE_OK = 111;
	public static final String BUNDLE_RESULT_CANCEL = "InternetControlActivityCancel";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_contoll);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					setResult(RESULT_OK, (new Intent()).putExtra(BUNDLE_RESULT_CANCEL, true));
					finish();
				} catch (Exception e) {
					Log.e(TAG, "Cancel error: " + e.getMessage());
				}
			}
		});
		findViewById(R.id.wifi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

		set_buttons(findViewById(R.id.wifi),TaxiService.getInstance().getBrandColor());

		findViewById(R.id.network).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				startActivity(intent);
			}
		});

		set_buttons(findViewById(R.id.network),TaxiService.getInstance().getBrandColor());

		new Thread() {
			@Override
			public void run() {
				// Each round posts checkInternet to the UI thread and sleeps 500 ms, so the value
				// read next may come from the previous round.
				while (!statusConn) {
					if (isFinishing()) return; // cancelled or left by back: the screen has answered already
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								statusConn = checkInternet();
							} catch (NullPointerException e){
								statusConn = false;
							}
						}
					});

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				setResult(RESULT_OK, (new Intent()).putExtra(BUNDLE_RESULT_CANCEL, false));
				finish();
			}
		}.start();
	}
	private boolean checkInternet() {
		final ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that is still connecting counts as available, not only a connected one.
		return ((connMgr != null) && (connMgr.getActiveNetworkInfo() != null) && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
	}
	@Override
	public boolean setDisplayHomeAsUpEnabled() {
		return false;
	}
}
