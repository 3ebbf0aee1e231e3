/*
 * Lets the user pick a point on a map and returns it as a reverse-geocoded address. onCreate
 * chooses a Yandex or Google layout from the configured map type. The Google map callback centres
 * both maps on a route point from the shared Order. setPlaceMapTitlePoint stores each reported
 * AddressPush in address and updates the title, the city line and the save button. The save button
 * serializes that address's MapReverseGeocodeV2 to JSON in the "EDITMAP" extra and finishes with
 * RESULT_OK. The my-location button writes the device position into TaxiService, which the Yandex
 * map reads when it starts.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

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

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.iMap;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class EditFavActivity extends BaseMapActivity implements OnMapReadyCallback {


    private Button mAction;
    public static final String BUNDLE_RESULT="MapsActivityEditableResult";
    public static final int REQUEST_CODE_OK=888;
    private iMap.Presenter presenterMaps;
    private ImageView gpsButton;
    TextView textstart;
    TextView startrcity;
    ImageView img_my_loc2;
    String Map_name;
    MapView mapview;
    /**
     * Holds the latest address reported to setPlaceMapTitlePoint; the save button reads it, so it
     * is null until the first report.
     */
    AddressPush address;
    @Override
    protected void getInitializeView(Order order) {
        TaxiService.getInstance().setUpdateMap(true);
        textstart = findViewById(R.id.textstart);
        startrcity = findViewById(R.id.startrcity);

        mAction=findViewById(R.id.btnAction);
        set_buttons(findViewById(R.id.btnAction),TaxiService.getInstance().getBrandColor());
        mAction.setText(R.string.save);
        // The second setText replaces the first, so the button shows R.string.ready.
        mAction.setText(getString(R.string.ready));
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building the result, such as address still being null, is
                // caught and only shows a toast. The activity stays open so the user can pick
                // again.
                try{
                    Intent data=new Intent();
                    data.putExtra("EDITMAP",new Gson().toJson(address.getAddressNew().getMapReverseGeocodeV2()));
                    setResult(Activity.RESULT_OK,data);

                    finish();
                }
                catch (Exception e){
                    Toast.makeText(EditFavActivity.this,"null adress!Repeat!",Toast.LENGTH_LONG).show();
                }


            }
        });
        gpsButton=findViewById(R.id.gpsButton);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position detection is handed to the presenter obtained in onCreate.
                presenterMaps.doDetectPosition();

            }
        });
        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Once the Google map is available it is passed to this activity's onMapReady.
        mapFragment.getMapAsync(this);
        img_my_loc2 = findViewById(R.id.img_my_loc2);
        // Tints the centre-pin vector with the second brand colour and shows it as a bitmap.
        Bitmap b = MapAddressPickUp.bitmapDescriptorFromVector_color(EditFavActivity.this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());
        AppCompatImageView location = findViewById(R.id.location);

        location.setImageBitmap(b);


    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // This is the enum name of the configured map type; only "YANDEX" selects the Yandex
        // layout, and every other value selects the Google one.
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        if(Map_name.equals("YANDEX")) {
            setContentView(R.layout.activity_edit_new_yandex);
            mapview = findViewById(R.id.mapview);
            TaxiService t = TaxiService.getInstance();
            // Centres the Yandex map on the position stored in TaxiService at zoom 15, with no
            // azimuth or tilt.
            mapview.getMap().move(
                    new CameraPosition(new Point(t.getLatLng().latitude, t.getLatLng().longitude), 15.0f, 0.0f, 0.0f));
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        } else {
            setContentView(R.layout.activity_edit_new);
        }
        // presenterMaps comes from the base class and is read by the GPS button listener.
        presenterMaps=getPresenterMaps();
    }
    @Override
    public void setPlaceMapTitlePoint(String address_name, AddressPush a) {
        address=a;
        TextView startrcity = findViewById(R.id.startrcity);
        if(a != null){

            address=a;
            boolean Map_active = true;
            // A NaN latitude marks an address with no coordinates. In that case the button is not
            // enabled here and the title shows address_not_detect, though the checks below can
            // still overwrite it.
            if(!Double.isNaN(a.getLatitude())){
                mAction.setClickable(true);
                mAction.setEnabled(true);
            }else {
                textstart.setText(getString(R.string.address_not_detect));
                startrcity.setVisibility(View.GONE);
            }

            if(a.getAddressNew() != null) {
                if(a.getAddressNew().getMapReverseGeocodeV2() != null) {
                    if(a.getAddressNew().getMapReverseGeocodeV2().getMain() != null) {
                        Map_active = false;
                        textstart.setText(a.getAddressNew().getMapReverseGeocodeV2().getMain());
                    }
                }else{
                    // When there is an address object but no reverse geocode, a placeholder is
                    // built so the save button has something to serialize. It has main text
                    // map_point, empty parts, precision 5 and the point's coordinates. Map_active
                    // stays true, so the title also shows map_point unless a place name is set.
                    MapReverseGeocodeV2 MapReverseGeocodeV2 = new MapReverseGeocodeV2();
                    MapReverseGeocodeV2.setMain(String.valueOf(getString(R.string.map_point)));
                    MapReverseGeocodeV2.setSecondary("");
                    Geocode geocode = new Geocode();
                    geocode.setType("");
                    geocode.setHome("");
                    geocode.setStreet("");
                    geocode.setEntrance("");
                    geocode.setCity("");
                    geocode.setPrecision(5);
                    Coords coords = new Coords();
                    coords.setLng(a.getLongitude());
                    coords.setLat(a.getLatitude());
                    geocode.setCoords(coords);
                    MapReverseGeocodeV2.setGeocode(geocode);
                    address.getAddressNew().setMapReverseGeocodeV2(MapReverseGeocodeV2);

                }
            }
            // A blank city hides the second line; otherwise the line shows the city.
            if(a.getCity().trim().equals(""))
                startrcity.setVisibility(View.GONE);
            else
            {
                startrcity.setVisibility(View.VISIBLE);
                startrcity.setText(a.getCity());
            }
            if (a.get_PlaceName() != null && !a.get_PlaceName().trim().equals("")){
                Map_active = false;
                textstart.setText(a.get_PlaceName());
            }


            // This is still true only if neither a geocoded main text nor a place name was shown.
            if ( Map_active ) {
                textstart.setText(getString(R.string.map_point));
            }


        }
        else if (address != null)
        {
            startrcity.setVisibility(View.GONE);
            if(address.getAddressNew() != null) {
                if(address.getAddressNew().getMapReverseGeocodeV2() == null){
                    MapReverseGeocodeV2 MapReverseGeocodeV2 = new MapReverseGeocodeV2();
                    MapReverseGeocodeV2.setMain(String.valueOf(getString(R.string.map_point)));
                    MapReverseGeocodeV2.setSecondary("");
                    Geocode geocode = new Geocode();
                    geocode.setType("");
                    geocode.setHome("");
                    geocode.setStreet("");
                    geocode.setEntrance("");
                    geocode.setCity("");
                    geocode.setPrecision(5);
                    Coords coords = new Coords();
                    coords.setLng(a.getLongitude());
                    coords.setLat(a.getLatitude());
                    geocode.setCoords(coords);
                    MapReverseGeocodeV2.setGeocode(geocode);
                    address.getAddressNew().setMapReverseGeocodeV2(MapReverseGeocodeV2);

                }

                if( a.getAddressNew() != null ){
                    if( a.getAddressNew().getMapReverseGeocodeV2() != null ) {
                        textstart.setText(a.getAddressNew().getMapReverseGeocodeV2().getMain());
                    }
                }

                if(a.getCity().trim().equals(""))
                    startrcity.setVisibility(View.GONE);
                else
                {
                    startrcity.setVisibility(View.VISIBLE);
                    startrcity.setText(a.getCity());
                }
                if (a.get_PlaceName() != null && !a.get_PlaceName().trim().equals(""))
                    textstart.setText(a.get_PlaceName());
            }
        }
    }
    @Override
    public void useConfirmButton(boolean use) {
        // Lets the presenter enable or disable saving separately from the coordinate check in
        // setPlaceMapTitlePoint.
        mAction.setEnabled(use);
    }
    @Override
    public void showGpsButton(boolean show) {
        // GONE removes the button from the layout rather than leaving its space.
        gpsButton.setVisibility(show?View.VISIBLE:View.GONE);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible, recentres the Yandex map on the TaxiService
        // position and starts MapView and MapKit. This picks up any position stored by the
        // my-location button.
        if(Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService t = TaxiService.getInstance();
            mapview.getMap().move(
                    new CameraPosition(new Point(t.getLatLng().latitude, t.getLatLng().longitude), 15.0f, 0.0f, 0.0f));
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the Yandex view and MapKit to match the starts in onStart.
        if(Map_name.equals("YANDEX")) {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getActivityIndex() {
        return -1;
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
    public void onMapReady(final GoogleMap googleMap) {

        // An order with no route points leaves the screen at once.
        if(Order.getInstance().getRoad().size()==0){onBackPressed();return;}


        // Without either fine or coarse location permission, the method returns before moving the
        // camera or setting up the my-location button.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LatLng roadPoint ;
        // Uses the route point at index getAutoC_roads() when it exists, otherwise the first
        // point. For example, index 2 with three route points picks the third; with two points it
        // picks the first.
        if(Order.getInstance().getRoad().size() >= TaxiService.getInstance().getAutoC_roads()+1) {
            Log.e(TAG,"1");
            roadPoint = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(), Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());
            com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                    .target(roadPoint)      // Sets the center of the map to the road point
                    .zoom(15)                   // Sets the zoom
                    .bearing(0)               // Sets the orientation of the camera to north
                    .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // With the Yandex layout, the Yandex view is moved to the same point so both maps
            // agree.
            if(Map_name.equals("YANDEX"))mapview.getMap().move(
                    new CameraPosition(new Point(roadPoint.latitude, roadPoint.longitude), 15.0f, 0.0f, 0.0f));
        }
        else {
            roadPoint = new LatLng(Order.getInstance().getRoad().get(0).getLatitude(), Order.getInstance().getRoad().get(0).getLongitude());
            com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                    .target(roadPoint)      // Sets the center of the map to the first road point
                    .zoom(15)                   // Sets the zoom
                    .bearing(0)               // Sets the orientation of the camera to north
                    .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                    .build();                   // Creates a CameraPosition from the builder
            Log.e(TAG,roadPoint.toString());
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            if(Map_name.equals("YANDEX"))mapview.getMap().move(
                    new CameraPosition(new Point(roadPoint.latitude, roadPoint.longitude), 15.0f, 0.0f, 0.0f));
        }

        // Centres on the device's last known position from the passive provider. When no position
        // is cached the result is null and nothing moves.
        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Check location permissions
                if (ActivityCompat.checkSelfPermission(EditFavActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EditFavActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);//retrieve a reference of the user's current location//
                if (myLocation != null) {
                    LatLng ll = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(ll)      // Sets the center of the map to location user
                            .zoom(15)                   // Sets the zoom
                            .bearing(0)               // Sets the orientation of the camera to north
                            .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    if (Map_name != null && Map_name.equals("YANDEX")) {
                        mapview.getMap().move(
                                new CameraPosition(new Point(cameraPosition.target.latitude, cameraPosition.target.longitude), 15.0f, 0.0f, 0.0f));
                        // Stores the new centre in TaxiService, which onStart reads to recentre
                        // the Yandex map.
                        TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                    }
                    // The Google map is moved whenever it exists, even under the Yandex layout.
                    if(googleMap != null)googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });

    }
}
