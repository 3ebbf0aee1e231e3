/*
 * Startup screen that decides where the app goes first. On a first run with the start_lang
 * resource set to "true", it hands over to the language screen and finishes. Otherwise it asks for
 * location permissions and checks the network, and once the internet is reachable it runs
 * loadSettings and then detectPosition. detectPosition always ends in completeLoad, which fetches
 * the taxi service list (or its cached copy) and either selects a service and authorizes or opens
 * the service list screen. mServiceId and mServiceIp, set by loadSettings, steer that choice, so
 * loadSettings must run first.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.CheckNetwork;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.widget.SnackBarMod;

public class Loader extends BaseAuthorizationActivity  {

	/**
	 * Fine and coarse location; detectPosition reads the last location when either one of them is
	 * granted.
	 */
	private final String[] mPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Service id saved in preferences and read by loadSettings; 0 means none is saved, and
	 * completeLoad then chooses by how many services came back.
	 */
	private int mServiceId = 0;
	/**
	 * Cleared by onCacheRead so that a list which came from the cache is not written back to it;
	 * nothing in this class sets it back to true.
	 */
	boolean saveCache = true;

	private String mServiceIp;
	/**
	 * Stays null when permission is missing or no last location exists; the server request and the
	 * service list screen then receive null.
	 */
	private LatLng mClientCurrentPosition = null;
	PermissionListener permissionlistener;

	@Override
	public void baseAuthorized() {
	}
	@Override
	public void baseRegistrationLoad() {
		// Opens phone authorization above a cleared task, passing the current TaxiService
		// singleton under NUMBER_PARAMS.
		Intent intent = new Intent(Loader.this, AuthPhoneActivity.class);
		intent.putExtra("NUMBER_PARAMS", TaxiService.getInstance());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean setDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preloader);
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		//Чистим кеш glide при запуске
		new Thread(() -> Glide.get(this).clearDiskCache()).start();


		// Both conditions are needed: the firstrunn flag defaults to true when absent, and the
		// start_lang string resource must read exactly "true".
		if (prefs.getBoolean("firstrunn", true) && getString(R.string.start_lang).equals("true")) {
			// Ставим значение что приложение запускалось первый раз
			prefs.edit().putBoolean("firstrunn", false).commit();
			Intent intent = new Intent(Loader.this, LangActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("activity", "Loader");
			startActivity(intent);
			// The loader closes after starting the language screen; the "activity" extra names
			// this screen as the caller.
			finish();
		} else {
			findViewById(R.id.brand_name).setVisibility(View.VISIBLE);

			String packageName = this.getApplicationContext().getPackageName();
			// Two package names get their own handling of the brand label: one hides it, the other
			// replaces its text.
			if (packageName.equals("taxi.tranzitmk")) {
				findViewById(R.id.brand_name).setVisibility(View.INVISIBLE);
			}

			if (packageName.equals("vaven.taxi")) {
				((TextView) findViewById(R.id.brand_name)).setText("Remises");
			}
			((TextView) findViewById(R.id.build)).setText(String.format("ver %s", "2.53.1120"));

			// Lets the window extend past the screen edges, under the system bars.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			permissionlistener = new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					new CheckNetwork(Loader.this).isNetworkAvailable(false, new CheckNetwork.OnCheckNetwork() {
						@Override
						public void onNetwork(boolean network) {
							// With no network at all, NetControl is opened for a result, and
							// onActivityResult carries on from there.
							if (!network) {
								Intent intent = new Intent(getBaseContext(), NetControl.class);
								startActivityForResult(intent, NetControl.REQUEST_CODE_OK);
							}
						}

						@Override
						public void onInternet(boolean internet) {
							if (internet) {
								// loadSettings goes first because completeLoad, reached through
								// detectPosition, matches against the id and ip it stores.
								loadSettings();
								detectPosition();
							} else {
								new SnackBarMod(Loader.this).setDismissible().setBackground(Color.RED).setMessage(R.string.no_internet_connection).setDuration(5000).build().show(500);
							}
						}
					});
				}

				@Override
				public void onPermissionDenied(List<String> deniedPermissions) {
					// Without location permission the app does not start; the loader closes.
					runOnUiThread(() -> Loader.this.finish());
				}
			};
			TedPermission.with(this).setPermissionListener(permissionlistener).setPermissions(mPermissions).check();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only NetControl's answer is handled here. It returns RESULT_OK both for cancel and for a
		// restored connection, and the extra tells the two apart.
		if (resultCode == RESULT_OK && requestCode == NetControl.REQUEST_CODE_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey(NetControl.BUNDLE_RESULT_CANCEL) && extras.getBoolean(NetControl.BUNDLE_RESULT_CANCEL)) {
				// Cancel closes every activity of the task and then ends the process.
				ActivityCompat.finishAffinity(this);
				System.exit(0);
			} else {
				loadSettings();
				// Asks for location again; both callbacks of the listener from getListener end in
				// detectPosition, so loading resumes either way.
				getQueryPermission(mPermissions).getCheckPermission(this, getListener());
			}
		}
	}
	private void completeLoad() {
		new TaxiServices(this, mClientCurrentPosition, new TaxiServices.OnTaxiServiceTaskListener() {
			@Override
			public void onSuccess(final List<TaxiService> taxiServiceList) {
				// Only a server list is cached, as JSON through BaseHelper, so that onCacheRead
				// can replay it later.
				if (saveCache) {
					String JSON = new Gson().toJson(taxiServiceList);
					new BaseHelper(getApplicationContext()).SaveServiceListJson(JSON);
				}
				SharedPreferences.Editor editor = getPreferences().edit();
				// services is true only for two or more entries; a single service also stores its
				// phone format.
				editor.putBoolean("services", taxiServiceList.size() > 1);
				if (taxiServiceList.size() == 1) {
					editor.putString("phoneFormat", ((taxiServiceList.get(0)).getPhoneFormat()));
				}

				// With a saved service, both id and ip must match. Saved id 5 with ip A picks the
				// entry with id 5 and ip A, while an entry with id 5 but ip B is skipped. A match
				// stores its protocol and ip, becomes the current service and starts
				// Authorization; no match opens the list screen instead.
				if (mServiceId > 0) {
					int indexStartTaxi = -1;
					for (int i = 0; i < taxiServiceList.size(); i++) {
						TaxiService tmp = taxiServiceList.get(i);
						if (tmp.getId() == mServiceId && tmp.getIp().equals(mServiceIp)) {
							editor.putString("protocol", tmp.getProtocol());
							editor.putString("ip", tmp.getIp());
							indexStartTaxi = i;
							break;
						}
					}
					// commit runs before Authorization or the next screen, so they see the stored
					// values.
					editor.commit();
					if (indexStartTaxi >= 0) {
						TaxiService.getInstance().changeTaxi(taxiServiceList.get(indexStartTaxi));
						Authorization();
					} else {
						Intent intent = new Intent(Loader.this, ActivityTaxiServiceList.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("initialize_toolbar_back_arrow", false);
						intent.putExtra("GoogleMapLatLngCoordinates", mClientCurrentPosition);
						TaxiService.getInstance().setServiceList(taxiServiceList);
						startActivity(intent);
					}
				} else {
					editor.commit();
					// With nothing saved, exactly one service is chosen automatically and two or
					// more go to the list screen; an empty list leaves the loader on screen.
					if (taxiServiceList.size() == 1) {
						TaxiService.getInstance().changeTaxi(taxiServiceList.get(0));
						Authorization();
					} else if (taxiServiceList.size() > 1) {
						Intent intent = new Intent(Loader.this, ActivityTaxiServiceList.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("initialize_toolbar_back_arrow", false);
						intent.putExtra("GoogleMapLatLngCoordinates", mClientCurrentPosition);
						TaxiService.getInstance().setServiceList(taxiServiceList);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onError(ServerFails error) {
				Toasty.error(getBaseContext(), R.string.plz_go_admin, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCacheRead() {
				// TypeToken keeps the List<TaxiService> element type that Gson needs to rebuild
				// the list.
				Type listType = new TypeToken<List<TaxiService>>() {}.getType();
				String json = new BaseHelper(Loader.this).OpenServiceListJson();
				// "-1" is treated as no cached list; an empty cached list is ignored as well.
				if (!json.equals("-1")) {
					List<TaxiService> taxiServiceList = new ArrayList<>();
					taxiServiceList.addAll(new Gson().fromJson(json, listType));
					if (!taxiServiceList.isEmpty()) {
						saveCache = false;
						// The cached list then goes through the same selection as a server answer.
						onSuccess(taxiServiceList);
					}
				}

			}
		});
	}
	private void detectPosition() {
		// The position is skipped only when both permissions are denied; loading then goes on with
		// a null position.
		if (ActivityCompat.checkSelfPermission(this, mPermissions[0]) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, mPermissions[1]) != PackageManager.PERMISSION_GRANTED) {
			completeLoad();
			return;
		}
		FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				// A null last location leaves the field unchanged, and completeLoad still runs.
				if (location != null) {
					mClientCurrentPosition = new LatLng(location.getLatitude(), location.getLongitude());
				}
				completeLoad();
			}
		});
	}

	private PermissionApplication.OnPermissionListener getListener() {
		return new PermissionApplication.OnPermissionListener() {
			@Override
			public void onPermissionGranted() {
				detectPosition();
			}
			@Override
			public void onPermissionDenied(String[] permissions) {
				getQueryPermission(mPermissions);
				detectPosition(); // goes on without the client's position
			}
		};
	}
	private void loadSettings() {
		BaseHelper basHelper = new BaseHelper(getApplicationContext());
		SharedPreferences prefs = getPreferences();
		// id 0 and an empty ip are the defaults when nothing is saved.
		mServiceId = prefs.getInt("id", 0);
		mServiceIp = prefs.getString("ip", "");

		//Получаем компании
		TaxiService PickedService = basHelper.getCompanies(mServiceId);
		// The saved service and its customer become the current singletons before any server
		// request is made.
		TaxiService.getInstance().changeTaxi(PickedService);

		Customer Auth = basHelper.getCustomer(mServiceId);
		// A customer not known for this service is rebuilt from preferences by addExistUser.
		if (!Auth.isCustomerKnown()) Auth = basHelper.addExistUser(prefs);
		Customer.getInstance().changeClient(Auth);
	}
}
