/*
 * Lets the user pin a place that a search could not resolve by centring a map on it, then
 * registers it with the service as a new address and returns the result to the calling activity.
 * The map type in the TaxiService settings picks a Yandex layout or the default one. Both layouts
 * load a Google map fragment, and with Yandex the Google camera follows the Yandex map through
 * onCameraPositionChanged. Each time the Google camera settles, the shared address is rebuilt from
 * the camera centre and the typed name. butt1 registers the name without coordinates and butt2
 * with the stored centre. Both then either write the address into the Order route at index
 * getAutoC_roads() and return the serialised Order, or, when the "isfav" extra is present, return
 * only the server's geocode.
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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;
import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.GetAddNewAdress;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

/**
 * Implements Google's OnMapReadyCallback for the fragment and Yandex's CameraListener, so the
 * callbacks of both maps arrive in this one activity.
 */
public class AddFindNewActivity extends BaseActivity implements OnMapReadyCallback, CameraListener {
    Button butt1,butt2;
    private Toolbar mToolbar;
    private TextView placeMapTitlePoint;
    ImageView img_my_loc2;
    TextView product_details_title;
    MapView mapview;
    /**
     * Name of the configured map type enum. Only "YANDEX" is tested, and any other value takes the
     * default path. It is set in onCreate before onStart or onStop read it.
     */
    String Map_name;
    /**
     * Google map from onMapReady. It is null until that callback runs, and both the idle listener
     * and onCameraPositionChanged use it.
     */
    GoogleMap Map;

    /**
     * Place name from the "puter" extra. It is shown in the title, sent to the server and used as
     * the place name of the picked address.
     */
    String put;
    /**
     * The one address object for the screen. The idle listener refills it and the buttons put this
     * same instance into the route.
     */
    AddressPush address=new AddressPush();
    @Override
    protected void onStart() {
        // On the Yandex layout, recentres the map on the position stored in TaxiService at zoom 15
        // each time the activity becomes visible, then starts the view and MapKit. mapview is only
        // assigned on this branch.
        super.onStart();
        if (Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService taxiService=TaxiService.getInstance();
            mapview.getMap().move(
                    new CameraPosition(new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude), 15.0f, 0, 0));
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Map_name.equals("YANDEX")) {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map type is read before setContentView because it picks the layout and decides
        // whether MapKitFactory.initialize runs ahead of inflating the Yandex layout.
        Map_name=TaxiService.getInstance().getSettings().getMapType().name();
        switch (Map_name) {
            case "YANDEX":
                MapKitFactory.initialize(this);
                setContentView(R.layout.activity_add_find_new_yandex);
                break;
            default:
                setContentView(R.layout.activity_add_find_new);
        }

        product_details_title = findViewById(R.id.product_details_title);
        mToolbar=findViewById(R.id.toolbar);
        butt1=findViewById(R.id.butt1);
        butt2=findViewById(R.id.butt2);


        placeMapTitlePoint = findViewById(R.id.PlaceMapTitlePoint);
        // Both action buttons get the brand colour.
        set_buttons(findViewById(R.id.butt1),TaxiService.getInstance().getBrandColor());
        set_buttons(findViewById(R.id.butt2),TaxiService.getInstance().getBrandColor());

        // Positions the Yandex map in onCreate already, with the same target and zoom that onStart
        // uses.
        if (Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService taxiService=TaxiService.getInstance();
            mapview.getMap().move(
                    new CameraPosition(new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude), 15.0f, 0, 0));
            mapview.onStart();
            MapKitFactory.getInstance().onStop();
            MapKitFactory.getInstance().onStart();
        }

        final Intent intent = getIntent();
        // "puter" carries the name. A non-null "isfav" switches both buttons to returning only the
        // geocode under "NEWADD", leaving Order untouched.
        put = intent.getStringExtra("puter");
        final String isfav= intent.getStringExtra("isfav");
        if (put!=null) {
            product_details_title.setText(
                    Html.fromHtml(
                            getString(R.string.add_act, "<b>" + put + "</b>")
                    )
            );
        }
        // Both layouts contain the R.id.map fragment. Its onMapReady wires the camera listeners
        // and the location button, so those exist only after the map loads.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        img_my_loc2 = findViewById(R.id.img_my_loc2);


        // The centre marker is a static image tinted with the second brand colour. The picked
        // point is the camera target that onCameraIdle reads, not this view's position.
        Bitmap locationMarker = MapAddressPickUp.bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());
        AppCompatImageView location = findViewById(R.id.location);
        location.setImageBitmap(locationMarker);



        final Gson gson= new Gson();
        // Registers the name with coordinates 0,0. On success it copies city, street, house,
        // entrance and place name from the server reply into address.
        butt1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                new GetAddNewAdress(AddFindNewActivity.this,
                        TaxiService.getInstance().getId(),
                        Customer.getInstance().getPhone(),
                        Customer.getInstance().getCode(),
                        Locale.getDefault().toString(),
                        put,
                        0,0).getAddNew(new GetAddNewAdress.CustomCallback() {

                    @Override
                    public void onSucess(String remoteCall) {

                        // The reply is parsed as UnDf, and only its undefined_address part is
                        // used.
                        UnDf undefinedAddress = gson.fromJson(remoteCall, UnDf.class);
                        // Nothing happens until the idle listener has given address an AddressNew,
                        // that is, until the Google camera has settled at least once.
                        if (address != null && address.getAddressNew() != null) {
                            if (isfav==null) {
                                address.getAddressNew().setMapReverseGeocodeV2(undefinedAddress.getUndefinedAddress());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().getCoords().setLat(0);
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().getCoords().setLng(0);
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setCity(undefinedAddress.getUndefinedAddress().getGeocode().getCity());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setStreet(undefinedAddress.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(undefinedAddress.getUndefinedAddress().getGeocode().getPlaceName());
                                address.set_PlaceName(undefinedAddress.getUndefinedAddress().getGeocode().getPlaceName());
                                address.setCity(undefinedAddress.getUndefinedAddress().getGeocode().getCity());
                                address.setEntrance(undefinedAddress.getUndefinedAddress().getGeocode().getEntrance());
                                address.setHouse(undefinedAddress.getUndefinedAddress().getGeocode().getHome());
                                address.setStreet(undefinedAddress.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setStreet(undefinedAddress.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(undefinedAddress.getUndefinedAddress().getGeocode().getPlaceName());
                                // The route slot is chosen by getAutoC_roads(). With index 2, a
                                // route of size 3 has road[2] replaced, while a route of size 2
                                // gets the address appended as road[2]. A route of size 1 gets it
                                // appended as road[1], not at index 2.
                                if (Order.getInstance().getRoad().size() >= TaxiService.getInstance().getAutoC_roads() + 1) {
                                    Order.getInstance().getRoad().set(TaxiService.getInstance().getAutoC_roads(), address);
                                    // The stored coordinates are zeroed so the route entry matches
                                    // the 0,0 sent to the server.
                                    Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).setLatitude(0);
                                    Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).setLongitude(0);
                                } else {
                                    Order.getInstance().getRoad().add(address);
                                    Order.getInstance().getRoad().get(Order.getInstance().getRoad().size() - 1).setLatitude(0);
                                    Order.getInstance().getRoad().get(Order.getInstance().getRoad().size() - 1).setLongitude(0);

                                }
                                // The whole Order is serialised with Gson and returned under
                                // "MapsActivityEditableResult" before the activity closes.
                                setResult(RESULT_OK, new Intent()
                                        .putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                                finish();
                            }
                            else
                            {
                                Intent resultIntent= new Intent().putExtra("NEWADD", gson.toJson(undefinedAddress.getUndefinedAddress()));
                                setResult(RESULT_OK,resultIntent);
                                finish();

                            }
                        }
                    }

                    // On failure nothing changes and the activity stays open.
                    @Override
                    public void onFailure(String remoteCall) {

                    }
                });
            }
        });

        // Same registration as butt1, but it sends the latitude and longitude that onCameraIdle
        // stored from the map centre.
        butt2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                GetAddNewAdress request;

                if (address != null) {
                    request = new GetAddNewAdress(AddFindNewActivity.this,
                            TaxiService.getInstance().getId(),
                            Customer.getInstance().getPhone(),
                            Customer.getInstance().getCode(),
                            Locale.getDefault().toString(),
                            put,
                            address.getLatitude(), address.getLongitude());
                } else {
                    request = new GetAddNewAdress(AddFindNewActivity.this,
                            TaxiService.getInstance().getId(),
                            Customer.getInstance().getPhone(),
                            Customer.getInstance().getCode(),
                            Locale.getDefault().toString(),
                            put,
                            0,0);
                }

                request.getAddNew(new GetAddNewAdress.CustomCallback() {

                    @Override
                    public void onSucess(String remoteCall) {
                        Gson gson = new Gson();
                        UnDf undefinedAddress = gson.fromJson(remoteCall, UnDf.class);
                        if (isfav==null) {
                            // Unlike butt1, this keeps the map coordinates and sets only the place
                            // name to the typed text. If the camera has not settled yet,
                            // AddressNew is null and the click ends without a result.
                            if (address.getAddressNew() != null) {
                                address.getAddressNew().setMapReverseGeocodeV2(undefinedAddress.getUndefinedAddress());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(put);
                                final List<AddressPush> road = Order.getInstance().getRoad();
                                // Same slot rule as butt1: replace at getAutoC_roads() when that
                                // index exists, otherwise append.
                                if (road.size() >= TaxiService.getInstance().getAutoC_roads() + 1) {
                                    road.set(TaxiService.getInstance().getAutoC_roads(), address);
                                    Order.getInstance().setRoad(road);
                                } else {
                                    road.add(address);
                                    Order.getInstance().setRoad(road);

                                }

                                setResult(RESULT_OK, new Intent()
                                        .putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                                finish();
                            }

                        } else {
                            // In the favourite flow only the server's geocode is returned, and
                            // Order is left as it was.
                            Intent resultIntent = new Intent().putExtra("NEWADD", gson.toJson(undefinedAddress.getUndefinedAddress()));
                            setResult(RESULT_OK, resultIntent);
                            finish();

                        }
                    }

                    @Override
                    public void onFailure(String remoteCall) {

                    }
                });
            }
        });
    }

    /**
     * Gson model of the add-address reply. undefined_address holds the geocode and api a string;
     * only the geocode is read here.
     */
    public class UnDf{


        @SerializedName("undefined_address")
        @Expose
        private MapReverseGeocodeV2 undefinedAddress;
        @SerializedName("api")
        @Expose
        private String api;

        public MapReverseGeocodeV2 getUndefinedAddress() {
            return undefinedAddress;
        }

        public void setUndefinedAddress(MapReverseGeocodeV2 undefinedAddress) {
            this.undefinedAddress = undefinedAddress;
        }

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map is kept for the idle listener and the Yandex camera callback, which both need the
        // Google camera.
        Map =googleMap;
        if (Map_name.equals("YANDEX")) mapview.getMap().addCameraListener(this); // the user moves the Yandex map
        // When the route already has the slot being edited, the camera starts on that entry's
        // stored coordinates.
        if (Order.getInstance().getRoad().size() >= TaxiService.getInstance().getAutoC_roads() + 1) {
            LatLng coordinate_Update = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(),
                    Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());
            com.google.android.gms.maps.model.CameraPosition googlePlex1;
            googlePlex1 = new com.google.android.gms.maps.model.CameraPosition.Builder()
                    .target(coordinate_Update)
                    .zoom(15)
                    .bearing(0)
                    .tilt(0)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex1));

            // The same animation is issued twice, with a 500 ms pause on the calling thread
            // between them.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex1));

        }

        // The location button moves the cameras to a known point, and the idle listener then takes
        // that point as the address.
        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Without either location permission the click simply returns; no permission is
                // requested here.
                if (ActivityCompat.checkSelfPermission(AddFindNewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddFindNewActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // PASSIVE_PROVIDER returns only a fix that some other provider already obtained. A
                // null result leaves the cameras where they are.
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                if (location != null) {

                    LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    com.google.android.gms.maps.model.CameraPosition googlePlex1 = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(address.getLatitudeLongitude())
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build();


                    // my location stands for a new point (not in the route yet) and for a point found by the search (no geocode)
                    LatLng coordinate_Update = Order.getInstance().getRoad().size() < TaxiService.getInstance().getAutoC_roads() + 1
                            || Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getAddressNew().getMapReverseGeocodeV2().getGeocode() == null ? myLatLng
                            : new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getAddressNew().getMapReverseGeocodeV2()
                            .getGeocode().getCoords().getLat(),
                            Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getAddressNew().getMapReverseGeocodeV2()
                                    .getGeocode().getCoords().getLng());
                    com.google.android.gms.maps.model.CameraPosition googlePlex;
                    googlePlex = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(coordinate_Update)
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build();



                    // On the Yandex layout the Yandex map moves to the chosen point, and that
                    // point becomes the stored TaxiService position that onStart centres on later.
                    if (Map_name != null) {
                        if (Map_name.equals("YANDEX")) {
                            mapview.getMap().move(
                                    new CameraPosition(new Point(googlePlex.target.latitude, googlePlex.target.longitude), 15.0f, 0, 0));
                            TaxiService.getInstance().setLatLng(new LatLng( googlePlex.target.latitude, googlePlex.target.longitude));
                        }
                    }
                    // The Google camera goes to the chosen point and then straight to the device
                    // position at zoom 15, so the device position is where it ends.
                    if (googleMap != null)
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(googlePlex));
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(myLatLng, 15);
                    googleMap.moveCamera(zoom);

                }
            }
        });


        // On each idle, address is rebuilt from the current camera: data type 4, empty street,
        // house, entrance and city, put as the name, the target's coordinates and a new empty
        // geocode. Any server data a button copied earlier is overwritten.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (Map != null) {
                    address.setDataType(4);
                    address.setStreet("");
                    address.setHouse("");
                    address.setEntrance("");
                    address.set_PlaceName(put);
                    address.setLongitude(Map.getCameraPosition().target.longitude);
                    address.setLatitude(Map.getCameraPosition().target.latitude);

                    NewGeocode geocode = new NewGeocode();
                    geocode.setApi("");
                    geocode.setMapReverseGeocodeV2(new MapReverseGeocodeV2());
                    address.setAddressNew(geocode);
                    address.setCity("");

                }

            }

        });

    }

    // the Yandex map's centre goes to the Google map, whose idle keeps it as the address
    @Override
    public void onCameraPositionChanged(com.yandex.mapkit.map.Map map, CameraPosition cameraPosition, CameraUpdateSource source, boolean finished) {
        // Only the final position of a gesture or animation is passed on, and the Yandex zoom is
        // reused as the Google zoom.
        if (finished)
            Map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude()), cameraPosition.getZoom()));
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
}
