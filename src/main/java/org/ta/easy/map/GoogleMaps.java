/*
 * Drives the taxi app's map screen. When the Google map is ready it applies settings, may attach a
 * Yandex MapKit view found in the activity, picks a fallback city, asks for the device's last
 * location and places the camera. Camera moves then flow through onCameraIdle or
 * onCameraPositionChanged into detectAddress. That method picks a title for the map centre from
 * the order's route, a nearby place marker or a reverse-geocoding query, pushes it to the activity
 * and stores the address as the order's temp entry. accessTitleEdit and doGeoCoding are shared
 * flags that make later camera events skip or reuse address detection, and doAcceptUpdatedOrder
 * must supply the order before camera events reach detectAddress.
 */
package org.ta.easy.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.yandex.mapkit.MapKit;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;

import java.util.ArrayList;
import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.ModelPoint;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Serves as the presenter for BaseMapActivity and also as a Yandex CameraListener. That listener
 * is registered in onMapReady only when the Yandex map type is configured and the activity has a
 * mapview.
 */
public class GoogleMaps extends GoogleMapViewSetting2
        implements iMap.Presenter, CameraListener {

    /**
     * Assigned in onMapReady from setSettingsMap and null before that; getPositionOnMap and
     * doDetectPosition check for null.
     */
    protected GoogleMap mGoogleMap;
    /**
     * Created anew on every Google API connection in onConnected, so it is null until the first
     * connection; callers check for null before use.
     */
    private MarkerDrawer mMarkerDrawer;
    private final FusedLocationProviderClient mFusedLocationClient;
    private final BaseMapActivity mMapsActivityView;
    /**
     * myPosition is the latest device fix from the fused client or onLocationChanged and stays
     * null until one arrives; currentCity is the fallback centre set in initializeVars.
     */
    private LatLng myPosition, currentCity;
    /**
     * Holds a GeoCoding request while detectAddress creates it; the end of detectAddress resets it
     * to null.
     */
    private GeoCoding geoCoding;
    private Order mOrder;
    /**
     * Route index of the point being edited, set by doAcceptUpdatedOrder; -1 means detectAddress
     * uses editableActivity instead.
     */
    private int mActIndex = -1;
    /**
     * Cleared by doChooseAddress so that the next camera-idle event is consumed without
     * overwriting the chosen address; while false, onCameraMove and doDetectPosition return early.
     */
    private boolean accessTitleEdit = true;
    /**
     * Route index given to the three-argument constructor, or -1; it selects which route point
     * settingCamera and detectAddress use.
     */
    private int editableActivity = -1;
    /**
     * When false, the next detectAddress call takes the title from the order's route instead of a
     * marker or geocoder, then sets this back to true; settingCamera and updateCameraPosition
     * clear it.
     */
    public boolean doGeoCoding = true;
    /**
     * Title and address that detectAddress computes for the map centre; both are reset at the
     * start of every call.
     */
    String PlaceMapTitlePoint = "";
    AddressPush adressPUT = null;
    /**
     * False until the first onConnected, so the first connection does not re-centre the camera and
     * only later reconnects do.
     */
    private boolean isInit = false;
    MapView mapview;
    Context context;
    /**
     * Time of the last address detection that followed a camera-idle query.
     */
    long timed = System.currentTimeMillis();

    /**
     * Name of the configured map type, set in onMapReady and doDetectPosition; "YANDEX" routes
     * camera moves to mapview. doChooseAddress is the only place that checks it for null.
     */
    String Map_name;

    private UserLocationLayer userLocationLayer;


    /**
     * Creates the fused location client from the given context; editableActivity stays -1.
     */
    public GoogleMaps(Context context, BaseMapActivity FMapsActivityView) {
        super(context);
        mMapsActivityView = FMapsActivityView;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.context=context;
    }

    /**
     * Same as the two-argument constructor, but also records which route point the screen edits.
     */
    public GoogleMaps(Context context,BaseMapActivity FMapsActivityView, int editableActivity) {
        this(context,FMapsActivityView);
        this.editableActivity = editableActivity;
        this.context=context;
    }

    /**
     * Runs the setup in order. initializeVars sets currentCity before settingCamera needs it.
     * doDetectPosition only starts an asynchronous last-location query, so settingCamera usually
     * runs while myPosition is still null and uses the route or currentCity; the camera then moves
     * again when the fix arrives.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.i("GoogleMaps", "onMapReady -> GoogleMap COMPLETE");
        mGoogleMap = setSettingsMap(googleMap,
                getConnectionCallbacks(mMapsActivityView.getCurrentSettings()));

        Map_name=TaxiService.getInstance().getSettings().getMapType().name();

        // For the Yandex type, a user-location layer with heading replaces the GPS button.
        // Registering this object as camera listener routes finished Yandex moves into
        // onCameraPositionChanged.
        if(Map_name.equals("YANDEX")){
            MapKit mapKit = MapKitFactory.getInstance();
            mapview = mMapsActivityView.findViewById(R.id.mapview);
            if (mapview != null) {
                userLocationLayer = mapKit.createUserLocationLayer(mapview.getMapWindow());
                mapview.getMap().addCameraListener(this);
                userLocationLayer.setVisible(true);
                userLocationLayer.setHeadingEnabled(true);
                mMapsActivityView.showGpsButton(false);
                mapview.getMap().setRotateGesturesEnabled(false);


            }
        }
        initializeVars();
        doDetectPosition();
        settingCamera();

        overrideTiles();
    }


    /**
     * Builds the callbacks handed to setSettingsMap. Each connection replaces the marker drawer,
     * starts its timer and loads map points. Only reconnects after the first one, and only while
     * title editing is allowed, re-centre on the route point mActIndex.
     */
    @NonNull
    private GoogleApiClient.ConnectionCallbacks getConnectionCallbacks(final TaxiServiceSettings settings) {
        return new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(@Nullable Bundle bundle) {
                if (isInit && accessTitleEdit)
                    updateCameraPosition(mActIndex);

                isInit = true;
                mMarkerDrawer = new MarkerDrawer(mMapsActivityView, mGoogleMap, settings.isShowCarsOnMap());
                mMarkerDrawer.startTimer(false, null);
                mMarkerDrawer.showMapPointsInRadius(settings.isServiceAllowPlacesOnMap(), null);
            }

            @Override
            public void onConnectionSuspended(int i) { }
        };
    }


    /**
     * Sets the normal Google tile type as the last step of onMapReady.
     */
    protected void overrideTiles(){
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Uses the service's stored coordinates, or the fixed coordinates below when it has none, as
     * the fallback centre. The GPS status listener is attached only when fine location permission
     * is granted; with coarse-only permission the method returns before attaching it.
     */
    private void initializeVars() {

        if ( TaxiService.getInstance().getLatLng()!=null ) {
            currentCity =    TaxiService.getInstance().getLatLng();
        }
        else {
            currentCity = new LatLng(46.975994,31.988948);
        }

        LocationManager mLocManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if( mLocManager != null)
            mLocManager.addGpsStatusListener(new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    // Start and stop GPS events both lead to showGpsButton(false).
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            mMapsActivityView.showGpsButton(false);
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            mMapsActivityView.showGpsButton(false);
                            break;
                    }
                }
            });
    }


    /**
     * Needs fine or coarse location permission. It refreshes Map_name because the interface may
     * call it apart from onMapReady. A null last location (no cached fix) leaves the camera and
     * address untouched.
     */
    @Override
    public void doDetectPosition() {
        if ( !accessTitleEdit ) return;

        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Map_name=TaxiService.getInstance().getSettings().getMapType().name();

        if( mGoogleMap != null )
            mGoogleMap.setMyLocationEnabled(true);

        mFusedLocationClient.getLastLocation().addOnSuccessListener(mMapsActivityView, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraPosition camPos = new CameraPosition.Builder()
                            .target(myPosition)
                            .zoom(15)
                            .bearing(0)
                            .tilt(0).build();
                    // The Google camera goes to zoom 15 and the Yandex camera to zoom 14;
                    // detectAddress then runs for the same centre.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

                    if(Map_name.equals("YANDEX")){

                        mapview = mMapsActivityView.findViewById(R.id.mapview);
                        if (mapview != null) {
                            // Move the camera to target coordinates
                            mapview.getMap().move(new com.yandex.mapkit.map.CameraPosition(
                                            new Point(myPosition.latitude,myPosition.longitude), 14, 0, 0)
                                   );
                        }

                    }


                    detectAddress(new LatLng(camPos.target.latitude, camPos.target.longitude));
                }
            }
        });
    }


    /**
     * Loads the company and customer from local storage for the activity's current taxi id, but
     * only when the service singleton is still empty, so existing data is not replaced.
     */
    @Override
    public void doLoadPreferences(BaseMapActivity settings) {

        if (TaxiService.getInstance().isEmpty()) {
            int currTaxID = settings.getCurrentIdTaxi();
            TaxiService.getInstance().changeTaxi(new BaseHelper(getApplicationContext()).getCompanies(currTaxID));
            Customer.getInstance().changeClient(new BaseHelper(getApplicationContext()).getCustomer(currTaxID));
       }
    }

    @Override
    public GoogleMap getMap() {
        return mGoogleMap;
    }

    /**
     * Returns whatever detectAddress, doChooseAddress or updateCameraPosition last stored as the
     * order's temp address; needs doAcceptUpdatedOrder to have run first.
     */
    @Override
    public AddressPush doGetAddress() {
        return mOrder.getTemp();
    }

    /**
     * Before the map is ready this returns (0, 0) rather than null.
     */
    @Override
    public LatLng getPositionOnMap() {
        if (mGoogleMap != null)
            return mGoogleMap.getCameraPosition().target;
        else
            return new LatLng(0, 0);
    }

    @Override
    public LatLng getPosition() {
        return myPosition;
    }

    /**
     * Disables the confirm button while the camera moves, except while a chosen address is being
     * protected.
     */
    @Override
    public void onCameraMove() {
        if ( !accessTitleEdit) return;

        mMapsActivityView.useConfirmButton(false);
    }

    /**
     * The first idle after doChooseAddress only restores accessTitleEdit and returns, so the
     * chosen address is not replaced by a geocoded one. Otherwise the centre comes from the Google
     * camera, or from mapview for the Yandex type. Address detection starts only after the marker
     * drawer's point query finishes; without a drawer the address is not refreshed, but the
     * confirm button is still enabled.
     */
    @Override
    public void onCameraIdle() {
        if ( !accessTitleEdit) {
            this.accessTitleEdit=true;
            return;
        }
        final TaxiServiceSettings settings=mMapsActivityView.getCurrentSettings();
        LatLng mPosition = mGoogleMap.getCameraPosition().target;

        if(Map_name.equals("YANDEX")){
            mPosition=new LatLng(mapview.getMap().getCameraPosition().getTarget().getLatitude(), mapview.getMap().getCameraPosition().getTarget().getLongitude());
        }
        final LatLng finalPosition = mPosition;

        if (mMarkerDrawer != null)
            mMarkerDrawer.showMapPointsInRadius(settings.isServiceAllowPlacesOnMap(), new OkAsyncQuery.OnFinallyQuery() {
                @Override
                public void onFinish() {

                    detectAddress(finalPosition);
                    timed = System.currentTimeMillis();
                }
            });
        mMapsActivityView.useConfirmButton(true);
    }

    /**
     * Updates the stored fix only; the camera is not moved.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            myPosition = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Stores the order that the address methods read and write, and the route index to edit, where
     * -1 means none.
     */
    @Override
    public void doAcceptUpdatedOrder(Order mOrder, int index) {
        this.mOrder = mOrder;
        this.mActIndex = index;
    }

    /**
     * Clears accessTitleEdit first so that the camera-idle event caused by the move below is
     * skipped. The title is pushed only when the service allows map updates and reverse-geocode
     * data exists. The autocomplete text adds no separator between street and house: city "A",
     * street "B " and house "7" give "A , B 7".
     */
    @Override
    public void doChooseAddress(AddressPush fullAddr) {

        this.accessTitleEdit = false;
        if (TaxiService.getInstance().getUpdateMap() && fullAddr.getAddressNew() != null && fullAddr.getAddressNew().getMapReverseGeocodeV2() != null) {
            mMapsActivityView.setPlaceMapTitlePoint(fullAddr.getAddressNew().getMapReverseGeocodeV2().getMain(),fullAddr);
        }
        TaxiService.getInstance().setCur_aucomp_text(fullAddr.getCity() + " , " + fullAddr.getStreet() + fullAddr.getHouse());

        CameraPosition camPos = new CameraPosition.Builder()
                .target(fullAddr.getLatitudeLongitude())
                .zoom(15)
                .bearing(0)
                .tilt(0).build();

        // For the Yandex type the Yandex camera moves to zoom 15 and the centre is also stored in
        // the service; the Google camera moves as well whenever it exists.
        if(Map_name!=null && Map_name.equals("YANDEX")){
            mapview.getMap().move(new com.yandex.mapkit.map.CameraPosition(
                            new Point(camPos.target.latitude,camPos.target.longitude), 15, 0, 0)
            );
            TaxiService.getInstance().setLatLng(new LatLng(camPos.target.latitude, camPos.target.longitude));
        }

        if(mGoogleMap!=null)
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
        mOrder.setTemp(fullAddr);
    }

    /**
     * Does nothing before the first connection has created a marker drawer; otherwise it stops the
     * drawer's timer and disconnects the API client.
     */
    @Override
    public void doStopCars() {
        if (mMarkerDrawer != null) {
            mMarkerDrawer.stopTimer();
            setGoogleApiDisconnect();
        }
    }

    /**
     * Reconnecting leads to onConnected, which builds a fresh marker drawer and restarts its
     * timer.
     */
    @Override
    public void doStartCars() {
        setGoogleApiConnect();
    }

    /**
     * Chooses one of three sources for the centre's title and address. If doGeoCoding is false, it
     * uses the order's route point at mActIndex, or at editableActivity when mActIndex is -1.
     * Otherwise, if the marker drawer holds a point, it uses that point. Failing both, it starts
     * an asynchronous GeoCoding query whose callbacks fill the fields later. Only the marker and
     * geocoding paths call setPlaceMapTitlePoint on the activity.
     */
    @Override
    public void detectAddress(final LatLng latLng) {

        this.PlaceMapTitlePoint="";
        this.adressPUT=null;
        if (latLng == null) return;
        if (geoCoding != null) {
            new Address(Locale.US).setAddressLine(0, getString(R.string.searching_for_address));
            return;
        }

        if (!doGeoCoding) {
            this.doGeoCoding = true;
            if ( mActIndex == -1 ) {
                if (mOrder != null && mOrder.getRoad().size() - 1 >= editableActivity) {
                    try {
                        AddressPush myFullAddr = mOrder.getRoad().get(editableActivity);

                        String myname = myFullAddr.placeConstructor(AddressPush.Place.POINT);

                        // A route point with a non-empty place name takes its reverse-geocode main
                        // text as title; otherwise the generic map-point string is used.
                        if (myname != null && !myname.isEmpty()) {
                            PlaceMapTitlePoint = myFullAddr.getAddressNew().getMapReverseGeocodeV2().getMain();
                            adressPUT=myFullAddr;
                        } else {
                            PlaceMapTitlePoint = getString(R.string.map_point);
                            adressPUT=myFullAddr;
                        }
                        TaxiService.getInstance().setCur_aucomp_text(myFullAddr.getCity() +" , "+  myFullAddr.getStreet() + myFullAddr.getHouse());
                        mOrder.setTemp(myFullAddr);
                    }
                    catch (Exception e){}
                }
            } else if (mActIndex > -1) {
                if (mOrder.getRoad().size() > mActIndex) {
                    AddressPush position = mOrder.getRoad().get(mActIndex);
                    position.placeConstructor(AddressPush.Place.POINT);
                    if(position.getAddressNew()!=null){
                        if(position.getAddressNew().getMapReverseGeocodeV2()!=null){
                            PlaceMapTitlePoint =  position.getAddressNew().getMapReverseGeocodeV2().getMain();
                            adressPUT=position;
                        }
                        else {
                            PlaceMapTitlePoint =  getString(R.string.map_point);
                            adressPUT=position;
                        }
                    }
                    else {
                        PlaceMapTitlePoint =  getString(R.string.map_point);
                        adressPUT=position;
                    }


                    TaxiService.getInstance().setCur_aucomp_text(position.getCity() +" , "+  position.getStreet() +  position.getHouse());
                    mOrder.setTemp(position);
                }
            }
        } else {
            // Builds an address from the marker drawer's current point. Any Yandex place within
            // 0.0004 degrees on both axes, about 44 m of latitude, then overrides the title.
            // Because the loop does not stop, the last matching place wins.
            if(mMarkerDrawer!=null && mMarkerDrawer.hasPoint()){
                AddressPush adrtemp = new AddressPush();
                adrtemp.setDataType(4);
                adrtemp.setOneStr("");
                adrtemp.setPoint(mMarkerDrawer.getPoint().getName());
                adrtemp.setLongitude(mMarkerDrawer.getPoint().getLatLng().longitude);
                adrtemp.setLatitude(mMarkerDrawer.getPoint().getLatLng().latitude);
                adrtemp.set_PlaceName(mMarkerDrawer.getPoint().getName());
                PlaceMapTitlePoint = adrtemp.placeConstructor(AddressPush.Place.POINT);
                adressPUT=adrtemp;
                TaxiService.getInstance().setCur_aucomp_text(adrtemp.getCity() +" , "+  adrtemp.getStreet() +  adrtemp.getHouse());
                mOrder.setTemp(adrtemp);

                ArrayList<ModelPoint> points=new ArrayList<ModelPoint>();
                for(ModelPoint p:TaxiService.getInstance().getListPlace_yandex()){
                    if(Math.abs(latLng.latitude-p.getLatLng().latitude)<0.0004 && (Math.abs(latLng.longitude-p.getLatLng().longitude)<0.0004)){
                        PlaceMapTitlePoint=p.getName();
                        adressPUT=adrtemp;
                    }
                }
                if (TaxiService.getInstance().getUpdateMap()) {
                    mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint,adressPUT);
                }

            }
            else {
                // The callbacks run after this method has returned. Title priority is: a Yandex
                // place within the distance limit, then the reverse-geocode main text, then
                // placeConstructor's text.
                geoCoding = new GeoCoding(latLng, new GeoCoding.GeoCodingListener() {
                    @Override
                    public void onSuccess(AddressPush fullAddr) {
                        if(fullAddr.getAddressNew()!=null){
                            if(fullAddr.getAddressNew().getMapReverseGeocodeV2()!=null){
                                PlaceMapTitlePoint = fullAddr.getAddressNew().getMapReverseGeocodeV2().getMain();
                                adressPUT=fullAddr;
                            }
                            else {
                                PlaceMapTitlePoint = fullAddr.placeConstructor(AddressPush.Place.POINT);
                                adressPUT=fullAddr;
                            }
                        }
                        else {
                            PlaceMapTitlePoint = fullAddr.placeConstructor(AddressPush.Place.POINT);
                            adressPUT=fullAddr;
                        }


                        TaxiService.getInstance().setCur_aucomp_text(fullAddr.getCity() + " , " + fullAddr.getStreet() + fullAddr.getHouse());
                        mOrder.setTemp(fullAddr);

                        ArrayList<ModelPoint> points=new ArrayList<ModelPoint>();
                        for(ModelPoint p:TaxiService.getInstance().getListPlace_yandex()){
                            // This branch uses a tighter 0.0001-degree limit, about 11 m of
                            // latitude, while the marker and empty-result branches use 0.0004.
                            if(Math.abs(latLng.latitude-p.getLatLng().latitude)<0.0001 && (Math.abs(latLng.longitude-p.getLatLng().longitude)<0.0001)){
                                PlaceMapTitlePoint=p.getName();
                                adressPUT=fullAddr;
                            }
                        }


                        if (TaxiService.getInstance().getUpdateMap()) {
                            mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint,adressPUT); // map point
                        }
                    }

                    // An empty result still gives the address the geocoder returned, but with any
                    // point name cleared and the generic map-point title; this branch checks
                    // mOrder for null.
                    @Override
                    public void onEmpty(AddressPush fullAddr) {
                        if( fullAddr.isPointExist() )
                            fullAddr.setPoint("");
                        PlaceMapTitlePoint = getString(R.string.map_point);
                        adressPUT=fullAddr;
                        TaxiService.getInstance().setCur_aucomp_text(fullAddr.getCity() + " , " + fullAddr.getStreet() + fullAddr.getHouse());
                        if (mOrder != null)
                            mOrder.setTemp(fullAddr);

                        ArrayList<ModelPoint> points=new ArrayList<ModelPoint>();
                        for(ModelPoint p:TaxiService.getInstance().getListPlace_yandex()){
                            if(Math.abs(latLng.latitude-p.getLatLng().latitude)<0.0004 && (Math.abs(latLng.longitude-p.getLatLng().longitude)<0.0004)){
                                PlaceMapTitlePoint=p.getName();
                                adressPUT=fullAddr;
                            }
                        }


                        if (TaxiService.getInstance().getUpdateMap()) {
                            mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint,adressPUT);
                        }
                    }

                    // On failure the title becomes the not-detected text with no address, and the
                    // autocomplete text is cleared; the order's temp address keeps its previous
                    // value.
                    @Override
                    public void onError(ServerFails fail) {
                        if (TaxiService.getInstance().getUpdateMap()) {
                            mMapsActivityView.setPlaceMapTitlePoint(getString(R.string.address_not_detect),null);
                        }
                        TaxiService.getInstance().setCur_aucomp_text("");
                    }
                });
            }
        }
        // Reached on every path except the early returns for a null position or a held request.
        geoCoding = null;
    }

    /**
     * Picks the start centre in this order: the editable route point, then the first route point,
     * then the device fix, then currentCity. For a route of 3 points and editableActivity 5, 3 - 1
     * < 5, so point 0 is used. Only a first route point with non-zero latitude clears doGeoCoding,
     * so the first detectAddress reuses route data.
     */
    private void settingCamera() {
        LatLng latLng = myPosition != null ? myPosition : currentCity;
        if (mOrder != null && mOrder.getRoad() != null && mOrder.getRoad().size() != 0) {
            if (mOrder.getRoad().get(0) != null && mOrder.getRoad().get(0).getLatitude() != 0.0) {
                latLng = new LatLng(mOrder.getRoad().get(0).getLatitude(),
                        mOrder.getRoad().get(0).getLongitude());
                this.doGeoCoding = false;
            }
        }
        if (editableActivity > -1) {
            if (mOrder != null && mOrder.getRoad().size() > 1) {
                if(mOrder.getRoad().size() - 1 >= editableActivity) {
                    latLng = new LatLng(mOrder.getRoad().get(editableActivity).getLatitude(),
                            mOrder.getRoad().get(editableActivity).getLongitude());
                } else {
                    latLng = new LatLng(mOrder.getRoad().get(0).getLatitude(),
                            mOrder.getRoad().get(0).getLongitude());
                }

            }
            else {
                if (mOrder != null && mOrder.getRoad().size() == 1) {
                    latLng = new LatLng(mOrder.getRoad().get(0).getLatitude(),
                            mOrder.getRoad().get(0).getLongitude());
                }
            }
        }

        // Only one map is moved: the Yandex camera at zoom 15, or otherwise the Google camera
        // through setSettingsCamera at zoom 17.
        if(Map_name.equals("YANDEX")) {
            mapview.getMap().move(new com.yandex.mapkit.map.CameraPosition(
                            new Point(latLng.latitude,latLng.longitude), 15, 0, 0)
            );
            }
        else
            setSettingsCamera(mGoogleMap, latLng, 17.0F);
    }

    /**
     * Called on API reconnects to re-centre on route point index and push its title to the
     * activity. A point with both coordinates 0 falls back to the service city. doGeoCoding is
     * cleared whenever the route is non-empty, even when index is invalid, and no camera move
     * happens without a valid point.
     */
    private void updateCameraPosition(int index) {
        LatLng latLng = null;
        if (mOrder != null && mOrder.getRoad().size() > 0) {
            if (index > -1) {
                if (mOrder.getRoad().size() > index) {
                    AddressPush fullAddr = mOrder.getRoad().get(index);
                    if (fullAddr != null) {
                        String title = fullAddr.placeConstructor(AddressPush.Place.POINT);
                        mMapsActivityView.setPlaceMapTitlePoint(title,fullAddr);
                        TaxiService.getInstance().setCur_aucomp_text(fullAddr.getCity() +" , "+  fullAddr.getStreet() + fullAddr.getHouse());
                        latLng = fullAddr.getLatitude() == 0.0 && fullAddr.getLongitude() == 0.0
                                ? new LatLng(TaxiService.getInstance().getCity_srvice().latitude
                                ,TaxiService.getInstance().getCity_srvice().longitude)
                                : new LatLng(fullAddr.getLatitude(), fullAddr.getLongitude());
                        mOrder.setTemp(fullAddr);
                    }
                }
            }
            this.doGeoCoding = false;
        }

        if (latLng == null) return;


            CameraPosition camPos = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .bearing(0)
                    .tilt(0).build();

       // Stores the new centre in the service; the Google camera is moved even for the Yandex type
       // so that the two stay aligned.
       TaxiService.getInstance().setLatLng(new LatLng(camPos.target.latitude, camPos.target.longitude));
       if(Map_name.equals("YANDEX")){
            mapview.getMap().move(new com.yandex.mapkit.map.CameraPosition(
                            new Point(camPos.target.latitude,camPos.target.longitude), 15, 0, 0)
            );
        }
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    /**
     * Acts only on finished Yandex moves. It stores the centre, runs the idle handling, and copies
     * the Yandex centre and zoom onto the Google camera so that getPositionOnMap and onCameraIdle
     * read the same point. It then calls detectAddress directly as well as through onCameraIdle.
     */
    @Override
    public void onCameraPositionChanged(Map map, com.yandex.mapkit.map.CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean finished) {
        if (!Map_name.equals("YANDEX"))
            return;
        if (!finished)
            return;
        TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude()));
        onCameraIdle();
        mapview = mMapsActivityView.findViewById(R.id.mapview);
        mMapsActivityView.useConfirmButton(false);

        CameraPosition camPos = new CameraPosition.Builder()
                .target(new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude()))
                .zoom(cameraPosition.getZoom())
                .bearing(0)
                .tilt(0).build();

        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

        mMapsActivityView.useConfirmButton(true);

        detectAddress(new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude()));

    }



}
