/*
 * Map screen for picking one point of an order's route. It chooses a Yandex MapKit layout or a
 * Google map layout from the current service's map type. getInitializeView then wires the confirm
 * and location buttons and requests the Google map, whose onMapReady centres the camera on the
 * route point being edited. setPlaceMapTitlePoint receives each resolved address, shows its title
 * and enables confirm once the latitude is a number. Confirm writes the address into the route at
 * index getAutoC_roads() and returns the whole Order as JSON under BUNDLE_RESULT.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.iMap;
import org.ta.easy.queries.newgeo.NewGeocode;

public class MapAddressEdit extends BaseMapActivity implements OnMapReadyCallback {
	/**
	 * Request code and result key for callers that start this screen for a result; the result
	 * extra holds the Order serialized by Gson.
	 */
	public static final int REQUEST_CODE_OK = 888;
	public static final String BUNDLE_RESULT = "MapsActivityEditableResult";
	/**
	 * Last address passed to setPlaceMapTitlePoint; it is null until then, and confirm does
	 * nothing while it is null.
	 */
	AddressPush address;
	private FusedLocationProviderClient fusedLocationClient;
	private iMap.Presenter presenterMaps;
	TextView textstart;
	private ImageView gpsButton;
	private Button mAction;
	/**
	 * Name of the service's map type enum constant; "YANDEX" selects the MapKit layout and
	 * lifecycle calls, and any other value the Google layout only.
	 */
	String Map_name;
	MapView mapview;

	ImageView img_my_loc2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map_name = TaxiService.getInstance().getSettings().getMapType().name();
		if (Map_name.equals("YANDEX")) {
			setContentView(R.layout.activity_edit_new_yandex);
			mapview = findViewById(R.id.mapview);

			TaxiService taxiService = TaxiService.getInstance();
			// The Yandex camera starts at the service's stored position at zoom 15, with no
			// bearing or tilt.
			Point point = new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude);
			CameraPosition cameraPosition = new CameraPosition(point, 15, 0.0f, 0.0f);
			mapview.getMap().move(cameraPosition);
			// MapKit needs onStart on both the view and MapKitFactory; onStart and onStop below
			// repeat these calls for later lifecycle cycles.
			mapview.onStart();
			MapKitFactory.getInstance().onStart();
		} else {
			setContentView(R.layout.activity_edit_new);
		}



		// presenterMaps is used by the GPS button wired in getInitializeView.
		this.presenterMaps = getPresenterMaps();





	}
	@Override
	protected int getActivityToolbarMenu() {
		return R.menu.menu_search;
	}
	@Override
	public boolean setDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected int getActivityIndex() {
		return -1;
	}
	public void getInitializeView(final Order order) {
		// Marks the service map for update. Confirm then stays disabled until
		// setPlaceMapTitlePoint gets an address with a numeric latitude.
		TaxiService.getInstance().setUpdateMap(true);
		textstart = findViewById(R.id.textstart);
		textstart.setText(getString(R.string.map_point));
		mAction = findViewById(R.id.btnAction);
		set_buttons(findViewById(R.id.btnAction), (TaxiService.getInstance().getBrandColor()));
		mAction.setText(R.string.save);
		mAction.setClickable(false);
		mAction.setEnabled(false);
		mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A NaN latitude marks an address that could not be located.
				if (address == null || Double.isNaN(address.getLatitude())) {
					return;
				}

				List<AddressPush> roads = Order.getInstance().getRoad();

				// The edited slot is getAutoC_roads(). With index 2 and three points, the third
				// point is replaced; with two points, the address is appended and lands at index
				// 2.
				if (roads.size() >= (TaxiService.getInstance().getAutoC_roads() + 1)) {
					roads.set(TaxiService.getInstance().getAutoC_roads(), address);
					Order.getInstance().setRoad(roads);
				} else {
					roads.add(address);
					Order.getInstance().setRoad(roads);
				}

				Gson gson = new Gson();

				// The whole Order goes back as JSON, not only the edited address.
				setResult(RESULT_OK, new Intent().putExtra(BUNDLE_RESULT, gson.toJson(Order.getInstance())));
				finish();



			}


		});


		gpsButton = findViewById(R.id.gpsButton);
		gpsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenterMaps.doDetectPosition();
			}
		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady receives the map and also wires img_my_loc2, which is assigned below.
		mapFragment.getMapAsync(this);


		img_my_loc2 = findViewById(R.id.img_my_loc2);

		// Replaces the save label set above, so the button shows the ready text.
		mAction.setText(getString(R.string.ready));
		// The centre marker image is tinted with the service's second brand colour.
		Bitmap markerImage = MapAddressPickUp.bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());
		((AppCompatImageView) findViewById(R.id.location)).setImageBitmap(markerImage);
	}

	@SuppressLint("SetTextI18n")
	public void setPlaceMapTitlePoint(String PlaceName, AddressPush address) {
		// A null, blank or "null" name falls back to the map point text.
		if (PlaceName == null || PlaceName.trim().equals("null") || PlaceName.trim().equals("")) {
			PlaceName = getString(R.string.map_point);
		}
		Log.e(TAG, "1");
		TextView startcity = findViewById(R.id.startrcity);
		if (address != null) {
			// visible_address stays true only when neither a reverse-geocoded title nor a place
			// name is found; the generic map point text is then shown.
			boolean visible_address = true;
			this.address = address;
			// Only a numeric latitude enables confirm here; useConfirmButton is the other method
			// that changes it.
			if (!(Double.isNaN(address.getLatitude()))) {
				mAction.setClickable(true);
				mAction.setEnabled(true);
			} else {
				// In this branch the text is always overwritten below, by a geocoded title, a
				// place name or the map point text.
				textstart.setText(getString(R.string.address_not_detect));
				startcity.setVisibility(View.GONE);
			}
			NewGeocode addressNew = address.getAddressNew();
			if (addressNew != null && address.getAddressNew().getMapReverseGeocodeV2() != null) {
				visible_address = false;
				textstart.setText(address.getAddressNew().getMapReverseGeocodeV2().getMain());
			}

			// A blank city hides the city line; a non-blank one shows it again, even after the NaN
			// branch hid it.
			if (address.getCity().trim().equals("")) {
				startcity.setVisibility(View.GONE);
			} else {
				startcity.setVisibility(View.VISIBLE);
				startcity.setText(address.getCity());
			}
			// A place name wins over the reverse-geocoded title because it is set later.
			if (address.get_PlaceName() != null && !address.get_PlaceName().trim().equals("")) {
				textstart.setText(address.get_PlaceName());
				visible_address = false;
			}
			if (visible_address) {
				textstart.setText(getString(R.string.map_point));
			}
		} else {
			textstart.setText(getString(R.string.address_not_detect));
		}
	}
	public void useConfirmButton(boolean Use) {
		mAction.setEnabled(Use);
	}
	public void showGpsButton(boolean Use) {
		gpsButton.setVisibility(Use ? View.VISIBLE : View.GONE);
	}
	/**
	 * When moreInfo is given it is read at indexes 0 to 3: housing, entrance and room for the
	 * address, then the order comment. The address becomes the order's temporary point before
	 * getButtonAction runs.
	 */
	private void setConfirmedOrder(Order order, final int addressPoint, final boolean doDetectMainCity, String... moreInfo) {
		if (address == null) {
			return;
		}
		if (moreInfo != null && moreInfo.length > 0) {
			address.setHousing(moreInfo[0]);
			address.setEntrance(moreInfo[1]);
			address.setRoom(moreInfo[2]);
			order.setComment(moreInfo[3]);
		}
		order.setTemp(address);
		getButtonAction(order, addressPoint, doDetectMainCity);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Starts MapKit together with the activity when the Yandex view is in use.
		if (Map_name.equals("YANDEX")) {
			this.mapview.onStart();
			MapKitFactory.getInstance().onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the Yandex view and MapKit together with the activity.
		if (this.Map_name.equals("YANDEX")) {
			this.mapview.onStop();
			MapKitFactory.getInstance().onStop();
		}


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}




	@Override
	public void onMapReady(GoogleMap googleMap) {

		try {
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

			// Centres on the route point at index getAutoC_roads() when the route reaches it,
			// otherwise on the first point; both maps get the same target at zoom 15.
			if (Order.getInstance().getRoad().size() >= (TaxiService.getInstance().getAutoC_roads() + 1)) {
				Log.e(TAG, "1");
				LatLng first_zone = new LatLng((Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads())).getLatitude(), (Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads())).getLongitude());

				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition.Builder().target(first_zone)
						.zoom(15)
						.bearing(0)
						.tilt(0)
						.build()));

				if (Map_name.equals("YANDEX")) {
					mapview.getMap().move(new CameraPosition(new Point(first_zone.latitude, first_zone.longitude), 15, 0, 0));
				}


			} else {

				LatLng first_zone = new LatLng((Order.getInstance().getRoad().get(0)).getLatitude(), (Order.getInstance().getRoad().get(0)).getLongitude());
				Log.e(TAG, first_zone.toString());
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition.Builder().target(first_zone)
						.zoom(15)
						.bearing(0)
						.tilt(0)
						.build()));
				if (Map_name.equals("YANDEX")) {
					mapview.getMap().move(new CameraPosition(new Point(first_zone.latitude, first_zone.longitude), 15, 0, 0));
				}


			}


		} catch (Exception e) {

			// Any failure here, such as get(0) throwing on an empty route, closes the screen.
			finish();

		}


		// The location button is wired here so its handler can move this googleMap instance.
		img_my_loc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocationManager locManager;
				locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


				// Returns only when both location permissions are missing.
				if (ActivityCompat.checkSelfPermission(MapAddressEdit.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapAddressEdit.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}

				// The passive provider returns a cached fix without starting a new location
				// request; a null fix leaves the camera in place.
				final Location loc = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (loc != null) {


					LatLng current_lat_lng = new LatLng(loc.getLatitude(), loc.getLongitude());

					com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
							.target(current_lat_lng)
							.zoom(15)
							.bearing(0)
							.tilt(0)
							.build();




					if (Map_name != null && Map_name.equals("YANDEX")) {

						mapview.getMap().move(new CameraPosition(new Point(cameraPosition.target.latitude, cameraPosition.target.longitude), 15, 0, 0));
						// In the Yandex layout the found position is also stored as the service's
						// position.
						TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
					}
					if (googleMap != null) {
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					}



				}


			}
		});
	}






}
