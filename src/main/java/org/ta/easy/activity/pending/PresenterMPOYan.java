/*
 * Drives the map screen of a pending taxi order: a bound status-observer service reports the order
 * and its status, and this presenter turns each report into view updates and into drawing on both
 * a Google map (pick-up and finish markers) and a Yandex MapKit view (placemarks, route polylines,
 * a pulsing ripple). Status changes go through lookStatus, which updates the activity view and the
 * marker timer, while drawRoad draws for whatever status is stored in current_status. The decoded
 * order route in global_route, the latest driver location and the rep_dr flag are shared by the
 * listener callbacks, drawRoad and the network requests. drawRoad draws nothing until onMapReady
 * has set mGoogleMap and a first status has arrived.
 */
package org.ta.easy.activity.pending;

import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.yandex.mapkit.ScreenPoint;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolylineMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.ChooserMap;
import org.ta.easy.map.GoogleMapViewSetting2;
import org.ta.easy.map.MarkerDrawer;
import org.ta.easy.map.iMapsWaiting;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.service.OnStatusObserverListener;
import org.ta.easy.service.StatusObserver;
import org.ta.easy.utils.BitmapUtil;
import org.ta.easy.utils.ServiceConnectionManager;
import org.ta.easy.utils.net.Get_Driver_Location;
import org.ta.easy.utils.net.Get_Order;
import org.ta.easy.utils.net.Get_OrderUpdateOptions;

/**
 * Presenter for the pending-order activity; it is also the Google map-ready callback and a Google
 * camera listener, and it owns the listener object that the status-observer service calls back.
 */
public class PresenterMPOYan extends GoogleMapViewSetting2 implements iMapsWaiting.Presenter ,OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    /**
     * End value of the "radius" property that settingYandexRipple gives every ripple animator.
     */
    final int radius = 1200;
    /**
     * Length of one ripple pulse in milliseconds; the four animators start 1500 ms apart, so a new
     * pulse begins every quarter of this cycle.
     */
    private static final int DURATION = 6000;
    private GoogleMap mGoogleMap;
    private ServiceBinder mServiceBinder;
    private StatusObserver mService;
    private MarkerDrawer mMarkerDrawer;
    /**
     * Google markers added by drawPoints, keyed by their index in the list drawPoints was given; a
     * repeated index replaces the stored reference.
     */
    private final Map<Integer, Marker> mPoints = new HashMap<>();
    private final LatLng mCoordinates;
    private final Activity mParentActivity;
    private final iMapsWaiting.ActivityView mMapsActivityView;
    private final BitmapUtil mBitmapUtil;
    /**
     * Each of these four animators drives one ripple placemark, markerY1 to markerY4 in order.
     */
    ValueAnimator valueAnimator_yan = new ValueAnimator();
    ValueAnimator valueAnimator1_yan = new ValueAnimator();
    ValueAnimator valueAnimator2_yan = new ValueAnimator();
    ValueAnimator valueAnimator3_yan = new ValueAnimator();
    MapView mapview;
    PlacemarkMapObject markerY1,markerY2,markerY3,markerY4;
    int i=0;int ii=0;
    PolylineMapObject pol_yandex;
    Context ctx;
    /**
     * Points decoded from the order's encoded route polyline: the first is the pick-up and the
     * last the end of the trip. It stays empty until updateOrder receives a route.
     */
    List<LatLng> global_route = new ArrayList<>();
    /**
     * Latest driver location report; drawRoad uses it for CAR_CONFIRMED and CAR_ON_PLACE only when
     * it is non-null.
     */
    DriverInfoLocation driverInfoLocation;
    /**
     * Last status given to lookStatus; it is null until the first status change, and drawRoad
     * draws nothing while it is null.
     */
    OrderStatus current_status=null;
    Polyline polyline_toCar;
    /**
     * height_mainlayout is the bottom panel height in pixels, used as the Yandex map bottom
     * padding and subtracted from the screen height in getTrackZoom. rep_dr lets CAR_CONFIRMED
     * request the driver location; a successful request clears it and order updates set it again.
     * Map_name is the configured map type name, checked against "YANDEX" in drawPoints.
     */
    float height_mainlayout=100;boolean rep_dr=true;String Map_name;
    /**
     * Replaced in the constructor by the finish icon height; getTrackZoom counts a point whose
     * screen y is not below this value as off-screen.
     */
    int mapPadding=20;
    float drawRoad_toCar_Bt = 200;
    /**
     * True while a set of four ripple placemarks exists, so showRipplesYandex adds no second set
     * until stopAnimateRipple clears it.
     */
    boolean Start_Ripple=false;


    /**
     * The activity layout must contain R.id.mapview, since the other methods use mapview without a
     * null check.
     */
    public PresenterMPOYan(MapPendingOrder mapsWaitingActivityView, Activity activity, SupportMapFragment mapFragment, LatLng coordinates, Context ctx, LinearLayout main) {
        super(mapsWaitingActivityView);
        mBitmapUtil = new BitmapUtil();
        mCoordinates = coordinates;
        mParentActivity = activity;
        mMapsActivityView = mapsWaitingActivityView;
        // The Google map arrives later through onMapReady; until then mGoogleMap is null and
        // drawRoad returns without drawing.
        mapFragment.getMapAsync(this);
        // This binder has no order; doStart replaces it with one that carries the order before
        // binding.
        mServiceBinder = new ServiceBinder(mapsWaitingActivityView.getApplicationContext(), StatusObserver.class);
        Map_name= TaxiService.getInstance().getSettings().getMapType().name();
        mapview = activity.findViewById(R.id.mapview);
        this.ctx = ctx;
        // Example: a finish icon 96 px tall makes getTrackZoom treat every point at screen y of 96
        // or less as hidden behind the top edge.
        mapPadding = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_finish_road).getHeight();
    }


    @Override
    public void doOrderRemove(int orderId) {
        // Sends the cancel request for the given order id; the success handler does nothing, and a
        // failure shows an error toast.
        new OrderQuery(new Options(TaxiService.getInstance(),  Customer.getInstance()), orderId, new OrderQuery.OnCancelOrderListener() {

            @Override
            public void onSuccess(){

            }
            @Override
            public void onError(ServerFails typeFile) {
                Toasty.error(getBaseContext(), R.string.cancel_order_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

 /**
  * Stops the ripple: clears the Start_Ripple flag, cancels the four animators and removes the four
  * placemarks from the Yandex map.
  */
 public void stopAnimateRipple()
    {
        Start_Ripple=false;
        if (valueAnimator3_yan != null) {
            // Animator listeners are dropped before each cancel, so no end or cancel callback runs
            // for the stopped pulse.
            valueAnimator3_yan.removeAllListeners();
            valueAnimator3_yan.cancel();
        }
        if (valueAnimator2_yan != null) {
            valueAnimator2_yan.removeAllListeners();
            valueAnimator2_yan.cancel();
        }
        if (valueAnimator1_yan != null) {
            valueAnimator1_yan.removeAllListeners();
            valueAnimator1_yan.cancel();
        }
        if (valueAnimator_yan != null) {
            valueAnimator_yan.removeAllListeners();
            valueAnimator_yan.cancel();
        }
        // Any exception while removing the placemarks is swallowed; the placemark fields keep
        // their references.
        try {
            if (mapview != null) {
                if (markerY1 != null) mapview.getMap().getMapObjects().remove(markerY1);
                if (markerY2 != null) mapview.getMap().getMapObjects().remove(markerY2);
                if (markerY3 != null) mapview.getMap().getMapObjects().remove(markerY3);
                if (markerY4 != null) mapview.getMap().getMapObjects().remove(markerY4);
            }
        }catch (Exception e){}
    }

    @Override
    public void doStart(Order order) {
        // The binder carries the order so that onServiceConnected can start the observer with it
        // once binding completes.
        mServiceBinder = new ServiceBinder(this, StatusObserver.class).updateOrder(order);
        mServiceBinder.bindToService();
        setGoogleApiConnect();
        // The Yandex map view needs its onStart here, paired with the onStop in doStop.
        mapview.onStart();
    }
    @Override
    public void doStop() {
        // Resets the counters, stops the marker timer, unbinds the observer service and
        // disconnects the Google API client.
        i=0;ii=0;
        if(mMarkerDrawer!=null)mMarkerDrawer.stopTimer();
        if(mServiceBinder!=null)mServiceBinder.unbindFromService();
        setGoogleApiDisconnect();
        mapview.onStop();
    }
    @Override
    public void doPause() {
        // Detaches this presenter's listener from the observer, so status reports stop arriving
        // while the screen is paused.
        if (mService != null) {
            mService.removeListener();
        }
    }
    @Override
    public void doDestroy() {
        // The ripple is stopped before doStop so that its animators and placemarks are gone before
        // the map view stops.
        stopAnimateRipple();
        doStop();
    }

    @Override
    public void UpdateOrderOpt(List<Integer> contata, double cost) {
        // Buttons are disabled while the options update is in flight; only a failure re-enables
        // them here.
        mMapsActivityView.InitBut(false);
        Options options = new Options(TaxiService.getInstance(),  Customer.getInstance());
        String urlGA = String.valueOf(options.getService().getServiceUri());
        Get_OrderUpdateOptions updateQuery = new Get_OrderUpdateOptions(urlGA,
                TaxiService.getInstance().getId(),
                Customer.getInstance().getPhone(),
                Customer.getInstance().getCode(),
                Order.getInstance().getIdOrder(),
                contata,
                cost);
        updateQuery.setUpdate(new Get_OrderUpdateOptions.CustomCallback() {

            @Override
            public void onSucess(String value) {
                // On success the order is fetched again, and GetOrderInfo passes it to
                // mStatusObserverListener.updateOrder to refresh the view and the map.
                GetOrderInfo(options);
            }
            @Override
            public void onFailure(String ErrorValue) {
                mMapsActivityView.InitBut(true);
            }
        });
    }

    @Override
    public void height_mainlayout(float h) {
        height_mainlayout = h;
        // The stored height is also read later by drawRoad and getTrackZoom as the bottom padding.
        mapview.setPadding(0,0,0,(int)h);
    }

    /**
     * Updates the view and the marker timer for a new status; map drawing happens later, when
     * drawRoad runs with current_status.
     */
    private void lookStatus(OrderStatus status) {
        // Old and new status are compared through their Gson JSON, so two equal statuses give
        // equal strings, and a first status compares against "null".
        String Pred = new Gson().toJson(current_status);
        String Newstatus = new Gson().toJson(status);
        current_status = status;
            switch (status) {
                // Cancellation stops the ripple, disconnects the Google API client and lets the
                // view react to the state change.
                case ORDER_CANCELED:
                    stopAnimateRipple();
                    setGoogleApiDisconnect();
                    mMapsActivityView.onChangeState(status);
                    break;

                // Completion marks the order as ended in TaxiService and also stops the marker
                // timer.
                case ORDER_COMPLETE:
                    stopAnimateRipple();
                    TaxiService.getInstance().set_isOrderEnd(true);
                    if (mMarkerDrawer != null
                    ) mMarkerDrawer.stopTimer();
                    setGoogleApiDisconnect();
                    mMapsActivityView.onChangeState(status);
                    break;

                case CAR_SEARCH:
                    mMapsActivityView.showSearchingCar(0);
                    if (mMarkerDrawer != null) {
                        // A running timer is restarted only when the status really changed; a
                        // repeated status leaves it running. Example: CAR_SEARCH then
                        // CAR_CONFIRMED stops the timer and starts it again with true.
                        if (mMarkerDrawer.TimerStarted() && !Pred.equals(Newstatus))
                            mMarkerDrawer.stopTimer();
                        // Only the search state starts the timer with false; every other status
                        // starts it with true.
                        if (!mMarkerDrawer.TimerStarted())mMarkerDrawer.startTimer(false,mStatusObserverListener);
                    }
                    orderUpdateView(Order.getInstance(), R.string.searching_car, 0);
                    break;
                // An assigned but unconfirmed car shows the same searching view as CAR_SEARCH, and
                // no driver details are pushed.
                case CAR_ASSIGNED_NOT_CONFIRMED:
                    stopAnimateRipple();
                    if (mMarkerDrawer != null) {
                        if (mMarkerDrawer.TimerStarted() && !Pred.equals(Newstatus))
                            mMarkerDrawer.stopTimer();
                        if (!mMarkerDrawer.TimerStarted())mMarkerDrawer.startTimer(true,mStatusObserverListener);
                    }
                    mMapsActivityView.showSearchingCar(0);
                    break;

                case CAR_CONFIRMED:
                    stopAnimateRipple();
                    if (mMarkerDrawer != null) {
                        if (mMarkerDrawer.TimerStarted() && !Pred.equals(Newstatus))
                            mMarkerDrawer.stopTimer();
                        if (!mMarkerDrawer.TimerStarted())mMarkerDrawer.startTimer(true,mStatusObserverListener);
                    }
                    mMapsActivityView.showSearchingCar(2);
                    orderUpdateView(Order.getInstance(), R.string.car_on_theway, 2);
                    break;

                case CAR_ON_PLACE:
                    // Once the car is at the pick-up, the road-to-car polyline is removed.
                    if (polyline_toCar!=null)polyline_toCar.remove();
                    stopAnimateRipple();
                    if (mMarkerDrawer != null) {
                        if (mMarkerDrawer.TimerStarted() && !Pred.equals(Newstatus))
                            mMarkerDrawer.stopTimer();
                        if (!mMarkerDrawer.TimerStarted())mMarkerDrawer.startTimer(true,mStatusObserverListener);
                    }
                    mMapsActivityView.showSearchingCar(3);
                    orderUpdateView(Order.getInstance(), R.string.car_has_arrived, 3);
                    break;

                case PASSENGER_IN_CAR:
                    stopAnimateRipple();
                    // Driver details are pushed here and again through orderUpdateView with the
                    // same text and type.
                    showOrderType(Order.getInstance(), R.string.nice_trip, 5);
                    if (mMarkerDrawer != null) {
                        if (mMarkerDrawer.TimerStarted() && !Pred.equals(Newstatus))
                            mMarkerDrawer.stopTimer();
                        if (!mMarkerDrawer.TimerStarted())mMarkerDrawer.startTimer(true, mStatusObserverListener);
                    }
                    orderUpdateView(Order.getInstance(), R.string.nice_trip, 5);
                    break;

            }

    }

    /**
     * Shows the driver card with the status text from the resource id, or, when the order has no
     * driver model yet, the searching view of the given type.
     */
    private void showOrderType(Order order, int logo, int type) {
        if (order != null) {
            String status = getString(logo);
            if (order.getDriverModel() != null) {
                String model = order.getDriverModel().getModelCar();
                // The waiting time is formatted through the R.string.min resource with the order's
                // time on post.
                String time = getString(R.string.min, order.getTimeOnPost());
                String name = order.getDriverModel().getDriverName();
                String color = order.getDriverModel().getColor();
                String numbers = order.getDriverModel().getNumber();
                String image = order.getDriverModel().getImageDriver();
                String imageCar = order.getDriverModel().getImageCar();
                if (mMapsActivityView != null) mMapsActivityView.doUpdateTaxiCarInfo(status, time, model, color, numbers, image, imageCar,name);
            } else {
                if (mMapsActivityView != null) mMapsActivityView.showSearchingCar(type);
            }
        }
    }
    /**
     * Same as the other showOrderType, but the status text is passed in as a ready string.
     */
    private void showOrderType(Order order, String logo, int type) {
        if (order != null) {
            if (order.getDriverModel() != null) {
                String model = order.getDriverModel().getModelCar();
                String time = getString(R.string.min, order.getTimeOnPost());
                String name = order.getDriverModel().getDriverName();
                String color = order.getDriverModel().getColor();
                String numbers = order.getDriverModel().getNumber();
                String image = order.getDriverModel().getImageDriver();
                String imageCar = order.getDriverModel().getImageCar();
                if (mMapsActivityView != null) mMapsActivityView.doUpdateTaxiCarInfo(logo, time, model, color, numbers, image, imageCar,name);
            } else {
                if (mMapsActivityView != null) mMapsActivityView.showSearchingCar(type);
            }
        }
    }

    /**
     * Both orderUpdateView overloads forward to showOrderType only while a view is attached.
     */
    private void orderUpdateView(Order order, int logo, int type) {
        if (mMapsActivityView != null) {
            showOrderType(order, logo, type);
        }
    }
    private void orderUpdateView(Order order, String logo, int type) {
        if (mMapsActivityView != null) {
            showOrderType(order, logo, type);
        }
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The MarkerDrawer is created only after the Google API client connects, so until then
        // lookStatus skips every timer step.
        mGoogleMap = setSettingsMap(map,new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                mMarkerDrawer = new MarkerDrawer(mParentActivity, map,true);
            }
            @Override
            public void onConnectionSuspended(int i) {}
        });
        // Clears markers left from earlier drawing, centres the Google camera on the start
        // coordinates at zoom 13 and applies the map style chosen by the settings.
        map.clear();
        setSettingsCamera(map,mCoordinates, 13);
        new ChooserMap(map,((BaseActivity) mMapsActivityView).getCurrentSettings()).chooserMap();
        // Draws for the last known status; when no status has arrived yet, drawRoad returns at
        // once.
        drawRoad(100,height_mainlayout,current_status);
    }



    /**
     * Adds four invisible ripple placemarks at the point and starts their animators; it does
     * nothing while a ripple already runs or when there is no map view.
     */
    private void showRipplesYandex(LatLng latLng) {
        if (!Start_Ripple&&mapview!=null) {
            // A 500 by 500 circle in the brand colour is drawn into a bitmap, and all four
            // placemarks use it, centred on the point.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setSize(500, 500);
            gradientDrawable.setColor(TaxiService.getInstance().getBrandColor());
            gradientDrawable.setStroke(0, 0);
            Bitmap image = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(),
                    gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawable.draw(canvas);
            markerY1 = mapview.getMap().getMapObjects().addPlacemark(new Point(latLng.latitude, latLng.longitude),
                    ImageProvider.fromBitmap(image), new IconStyle()
                            .setScale(1f)
                            .setAnchor(new PointF(0.5f, 0.5f)));
            // Each placemark starts at opacity 0, so a delayed pulse stays hidden until its
            // animator starts.
            markerY1.setOpacity(0.0f);
            markerY2 = mapview.getMap().getMapObjects().addPlacemark(new Point(latLng.latitude, latLng.longitude),
                    ImageProvider.fromBitmap(image), new IconStyle()
                            .setScale(1f)
                            .setAnchor(new PointF(0.5f, 0.5f)));
            markerY2.setOpacity(0.0f);
            markerY3 = mapview.getMap().getMapObjects().addPlacemark(new Point(latLng.latitude, latLng.longitude),
                    ImageProvider.fromBitmap(image), new IconStyle()
                            .setScale(1f)
                            .setAnchor(new PointF(0.5f, 0.5f)));
            markerY3.setOpacity(0.0f);
            markerY4 = mapview.getMap().getMapObjects().addPlacemark(new Point(latLng.latitude, latLng.longitude),
                    ImageProvider.fromBitmap(image), new IconStyle()
                            .setScale(1f)
                            .setAnchor(new PointF(0.5f, 0.5f)));
            markerY4.setOpacity(0.0f);
            NewOpenAnimYandex();
            Start_Ripple=true;
        }
    }

    /**
     * Gives an animator two float properties, "radius" from 0 to radius and "transparency" from 0
     * to 1, over DURATION with ease-in-out timing, restarting forever.
     */
    public void settingYandexRipple(ValueAnimator valAnimator) {
        PropertyValuesHolder rad = PropertyValuesHolder.ofFloat("radius", 0,radius);
        PropertyValuesHolder tran = PropertyValuesHolder.ofFloat("transparency", 0, 1);
        valAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valAnimator.setRepeatMode(ValueAnimator.RESTART);
        valAnimator.setValues(rad,tran);
        valAnimator.setDuration(DURATION);
        valAnimator.setEvaluator(new FloatEvaluator());
        valAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void NewOpenAnimYandex() {
        // Start delays of 0, 1500, 3000 and 4500 ms split the 6000 ms cycle in quarters; a start
        // delay applies only to the first run, so the offsets hold on every repeat.
        valueAnimator_yan.setStartDelay(0);
        settingYandexRipple(valueAnimator_yan);
        valueAnimator_yan
                .addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // The transparency value (0 to 1) scales the icon. It shows at
                                // opacity 0.1 until the value passes 0.9 and then fades as 1 minus
                                // the value; for example 0.95 gives 0.05, reaching 0 at the end so
                                // the restart is not seen.
                                float transparency = (float) valueAnimator.getAnimatedValue("transparency");
                                markerY1.setIconStyle(new IconStyle()
                                        .setScale(transparency));
                                if (transparency > 0.9f) {
                                    markerY1.setOpacity(1 - transparency);
                                } else {
                                    markerY1.setOpacity(0.1f);
                                }
                            } });
        valueAnimator_yan.start();


        valueAnimator1_yan.setStartDelay(1500);
        settingYandexRipple(valueAnimator1_yan);
        valueAnimator1_yan
                .addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float transparency = (float) valueAnimator.getAnimatedValue("transparency");
                                markerY2.setIconStyle(new IconStyle()
                                        .setScale(transparency));

                                if (transparency > 0.9f) {
                                    markerY2.setOpacity(1 - transparency);
                                } else {
                                    markerY2.setOpacity(0.1f);
                                }
                            } });
        valueAnimator1_yan.start();

        valueAnimator2_yan.setStartDelay(3000);
        settingYandexRipple(valueAnimator2_yan);
        valueAnimator2_yan
                .addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                float transparency = (float) valueAnimator.getAnimatedValue("transparency");
                                markerY3.setIconStyle(new IconStyle()
                                        .setScale(transparency));
                                if (transparency > 0.9f) {
                                    markerY3.setOpacity(1 - transparency);
                                } else {
                                    markerY3.setOpacity(0.1f);
                                }
                            } });
        valueAnimator2_yan.start();

        valueAnimator3_yan.setStartDelay(4500);
        settingYandexRipple(valueAnimator3_yan);
        valueAnimator3_yan
                .addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float transparency = (float) valueAnimator.getAnimatedValue("transparency");


                                markerY4.setIconStyle(new IconStyle()
                                        .setScale(transparency));

                                if (transparency > 0.9f) {
                                    markerY4.setOpacity(1 - transparency);
                                } else {
                                    markerY4.setOpacity(0.1f);
                                }


                            } });
        valueAnimator3_yan.start();
    }


    /**
     * Fits the Yandex camera to the given points through getTrackZoom.
     */
    public void carConfirmTrack(List<LatLng> route){
       getTrackZoom(route);
    }

    @Override
    public void drawRoad(int padingTop, float padingBottom, OrderStatus eventStatus) {
        // The bottom padding argument is always replaced by the stored panel height, and padingTop
        // is only passed on to GetDriverLocInfo.
        padingBottom = height_mainlayout;
        List<LatLng> route_track = new ArrayList<>();
        List<LatLng> route_points = new ArrayList<>();
        if (mGoogleMap != null && eventStatus != null) {
            if (pol_yandex != null) { // the last road or route line goes: each status draws its own
                pol_yandex.getParent().remove(pol_yandex);
                pol_yandex = null;
            }
            switch (eventStatus) {
                case CAR_SEARCH:
                    // Search state: the ripple is shown at the pick-up, the pick-up marker is
                    // drawn, and the camera centres on it at the current zoom.
                    rep_dr = true;
                    if (global_route.size() > 0) route_points.add(global_route.get(0));

                    try {
                        stopAnimateRipple();
                        // With no route yet, route_points is empty, get(0) throws and the catch
                        // skips the ripple.
                        showRipplesYandex(new LatLng(route_points.get(0).latitude, route_points.get(0).longitude));
                    } catch (Exception e) {
                    }
                    if (route_points.isEmpty()) break; // the route is not known yet
                    drawPoints(route_points,route_points.size());
                    route_track.add(route_points.get(0));
                    mapview.getMap().move(new CameraPosition(
                            new Point(route_points.get(0).latitude,route_points.get(0).longitude)
                            , mapview.getMap().getCameraPosition().getZoom(), 0, 0));
                    getTrackZoom(route_track);
                    break;
                // Confirmed car: with a known driver route the road to the car is drawn; otherwise
                // the driver location is requested once and the camera fits the pick-up.
                case CAR_CONFIRMED:
                    if (global_route.size() > 0) {
                        route_points.add(global_route.get(0));
                        drawPoints(route_points, route_points.size());
                    }
                    stopAnimateRipple();
                    if (route_points.isEmpty()) break;
                    Options options = new Options(TaxiService.getInstance(),  Customer.getInstance());
                    mapview.getMap().move(new CameraPosition(
                            new Point(route_points.get(0).latitude,route_points.get(0).longitude)
                            , mapview.getMap().getCameraPosition().getZoom(), 0, 0));
                    // When no driver location has arrived yet, the case ends after centring the
                    // camera on the pick-up.
                    if (driverInfoLocation != null) {
                        if (!driverInfoLocation.isDriverPolylineNull()) {
                            drawRoad_toCar(driverInfoLocation.getGetDriverLocationByOrder().getData().getRoute().getPolyline(), true);
                        } else {
                            if (polyline_toCar!=null)polyline_toCar.remove();
                            if (rep_dr) {
                                // GetDriverLocInfo clears rep_dr on success and then calls
                                // drawRoad again, so the second pass does not request once more.
                                GetDriverLocInfo(options, padingTop, padingBottom, eventStatus);
                            }
                            route_track.clear();
                            route_track.add(route_points.get(0));
                            carConfirmTrack(route_track);
                        }
                    }
                    break;
                case CAR_ON_PLACE:
                    rep_dr = true;
                    if (global_route.size() > 0){
                        route_points.add(global_route.get(0));
                        drawPoints(route_points,route_points.size());
                    }
                    stopAnimateRipple();
                    if (route_points.isEmpty()) break;
                    if (driverInfoLocation != null) {
                        if (!driverInfoLocation.isDriverPolylineNull()) {
                            // With a driver route, the camera fits both the driver's position and
                            // the pick-up.
                            route_track.clear();
                            route_track.add(new LatLng(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLat(),
                                    driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLng()));
                            route_track.add(global_route.get(0));
                            carConfirmTrack(route_track);
                        } else {
                            route_track.clear();
                            // Without one, it fits a span of 0.008 degrees of latitude each side
                            // of the pick-up; for a pick-up at 55.750 the points are 55.742 and
                            // 55.758.
                            route_track.add(new LatLng(route_points.get(0).latitude - 0.008, route_points.get(0).longitude));
                            route_track.add(new LatLng(route_points.get(0).latitude + 0.008, route_points.get(0).longitude));
                            carConfirmTrack(route_track);
                        }
                    }
                    break;
                case PASSENGER_IN_CAR:
                    rep_dr = true;
                    // Trip state: markers go on the first and last route points, then route_points
                    // is refilled with the whole route for the polyline.
                    if (global_route.size() > 0) {
                        route_points.add(global_route.get(0));
                        route_points.add(global_route.get(global_route.size() - 1));
                        drawPoints(route_points,route_points.size());
                        route_points.clear();
                        route_points.addAll(global_route);
                    }

                    try {
                        stopAnimateRipple();
                    } catch (Exception e) {
                    }

                    // A route of two or more points is drawn as one brand-coloured polyline of
                    // width 6 at z-index 100, and the camera fits all of its points. A one-point
                    // route only fits that point, and an empty one only resets the padding.
                    if (route_points.size() >1){
                        List<com.yandex.mapkit.geometry.Point> points_yand = new ArrayList<>();
                        for (LatLng pos : route_points) {
                            points_yand.add(new com.yandex.mapkit.geometry.Point(pos.latitude, pos.longitude));
                        }
                        pol_yandex = mapview.getMap().getMapObjects().addCollection()
                                .addPolyline(new com.yandex.mapkit.geometry.Polyline(points_yand));
                        pol_yandex.setStrokeWidth(6);
                        pol_yandex.setStrokeColor(TaxiService.getInstance().getBrandColor());
                        pol_yandex.setZIndex(100);
                        carConfirmTrack(route_points);
                    }else {
                        route_track.clear();
                        route_track.addAll(route_points);
                        carConfirmTrack(route_track);
                    }
                    break;

            }
        }
    }

    /**
     * Draws the driver's road to the pick-up on the Yandex map, or, when upd is false, only
     * re-centres the camera on it.
     */
    private void drawRoad_toCar(String polyline, boolean upd) {
        if (polyline_toCar!=null)polyline_toCar.remove();
        List<LatLng> track = new ArrayList<>();
        // The driver route comes as an encoded polyline; the pick-up is appended so the line ends
        // at the passenger.
        track.addAll(PolyUtil.decode(polyline));
        if(global_route.size()>0)track.add(global_route.get(0));
        // Centres on the midpoint of the first and last track points at the current zoom; for
        // example (55.70, 37.60) and (55.76, 37.62) give (55.73, 37.61). The track must hold at
        // least one point, or get(0) throws.
        mapview.getMap().move(new CameraPosition(
                new Point(
                        (track.get(0).latitude+ track.get(track.size()-1).latitude)/2,
                        (track.get(0).longitude+ track.get(track.size()-1).longitude)/2)
                , mapview.getMap().getCameraPosition().getZoom(), 0, 0));
        PolylineOptions options = new PolylineOptions();
        List<com.yandex.mapkit.geometry.Point> points_yand = new ArrayList<>();
        for (LatLng pos : track) {
            options.add(new LatLng(pos.latitude, pos.longitude));
        }
        if (upd){
            for (LatLng pos : track) {
                points_yand.add(new com.yandex.mapkit.geometry.Point(pos.latitude, pos.longitude));
            }
            // The new polyline replaces the pol_yandex reference, which drawRoad removes when it
            // next draws.
            pol_yandex = mapview.getMap().getMapObjects().addCollection()
                    .addPolyline(new com.yandex.mapkit.geometry.Polyline(points_yand));
            pol_yandex.setStrokeWidth(6);
            pol_yandex.setStrokeColor(TaxiService.getInstance().getBrandColor());
            pol_yandex.setZIndex(100);
            carConfirmTrack(track);
        }

    }

    /**
     * Marks index 0 with the location pin and the last index with the finish flag, on the Google
     * map always and also on the Yandex map when the map type is "YANDEX".
     */
    private void drawPoints(List<LatLng> route_points,int size) {
        Bitmap bitmap = MapAddressPickUp.bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());
        Bitmap finish = mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_finish_road);
        if (Map_name.equals("YANDEX")) {
            mapview.getMap().getMapObjects().addPlacemark(new com.yandex.mapkit.geometry.Point(route_points.get(0).latitude, route_points.get(0).longitude),
                    ImageProvider.fromBitmap(bitmap), new IconStyle().
                            setAnchor(new PointF(0.5f, 0.85f))
                            .setScale(0.7f));
                // The finish placemark is added only when more than one point is given, so a
                // single pick-up point gets just the pin.
                if (size>1) {
                    mapview.getMap().getMapObjects().addPlacemark(new com.yandex.mapkit.geometry.Point(route_points.get(route_points.size() - 1).latitude, route_points.get(route_points.size() - 1).longitude),
                            ImageProvider.fromBitmap(finish), new IconStyle().
                                    setAnchor(new PointF(0.5f, 0.7f))
                                    .setScale(0.7f));
            }
        }
        // Callers pass route_points.size() as size, so the loop reaches the last index; indexes
        // between the first and last get no marker.
        for (int i = 0; i < size; i++) {
            if (i==0) {
                BitmapDescriptor marker = mBitmapUtil.bitmapSizeByScale(bitmap, 0.7f);
                // When scaling the bitmap gives no descriptor, that marker is skipped and not
                // stored in mPoints.
                if (null != marker) {
                    Marker mMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(route_points.get(i).latitude, route_points.get(i).longitude))
                            .anchor(0.5f, 0.85f)
                            .icon(marker));
                    mPoints.put(i, mMarker);
                }
            }
            if (i>0)
                if (i==route_points.size()-1) {
                    BitmapDescriptor marker = mBitmapUtil.bitmapSizeByScale(finish, 0.7f);
                    if (null != marker) {
                        Marker mMarker = mGoogleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(route_points.get(i).latitude, route_points.get(i).longitude))
                                .anchor(0.5f, 1f)
                                .icon(marker));
                        mPoints.put(i, mMarker);
                    }
                }
        }

    }

    /**
     * Waits 200 ms on a background thread, then on the UI thread zooms the Yandex camera out until
     * each point lies in the area not covered by the panel and the top margin.
     */
    public void getTrackZoom(final List<LatLng> route){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mParentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Display display = mParentActivity.getWindowManager().getDefaultDisplay();
                        // Visible area: x strictly between 0 and the display width, y strictly
                        // between mapPadding and the display height minus the panel height.
                        int height = (int) (display.getHeight() - height_mainlayout);
                        // The zoom steps start at 18 and are not reset between points, so a later
                        // point can only push the zoom further out. The first hidden point sets
                        // 17.8 even when the camera was zoomed further out before.
                        double zoomback = 18;
                        for (int i=0;i<route.size();i++){
                            com.yandex.mapkit.geometry.Point p =new com.yandex.mapkit.geometry.Point(route.get(i).latitude,route.get(i).longitude);
                            if (
                                    (0 < mapview.worldToScreen(p).getX() && mapview.worldToScreen(p).getX() < display.getWidth()
                                            && mapPadding < mapview.worldToScreen(p).getY() && mapview.worldToScreen(p).getY() < height)

                            ){
                                // A visible point moves the camera to its own target and zoom,
                                // leaving the view as it is.
                                mapview.getMap().move(new CameraPosition(new com.yandex.mapkit.geometry.Point(mapview.getMap().getCameraPosition().getTarget().getLatitude(), mapview.getMap().getCameraPosition().getTarget().getLongitude())
                                        , mapview.getMap().getCameraPosition().getZoom(), 0, 0));
                            }else if (zoomback > 0) {
                                // point is off-screen: zoom out a step, down to the least zoom, and re-check the same point
                                zoomback=zoomback - 0.2;
                                mapview.getMap().move(new CameraPosition(new com.yandex.mapkit.geometry.Point(mapview.getMap().getCameraPosition().getTarget().getLatitude(), mapview.getMap().getCameraPosition().getTarget().getLongitude())
                                        , (float) zoomback, 0, 0));
                                mapview.screenToWorld(new ScreenPoint(0,0));
                                mapview.screenToWorld(new ScreenPoint(display.getWidth(),height));
                                // Stepping back makes the loop test the same point again at the
                                // new zoom; after about 90 steps zoomback is no longer above 0 and
                                // the point is passed over.
                                i--;
                            }
                        }

                        // The panel height is set as the bottom padding again once fitting is
                        // done.
                        mapview.setPadding(0,0,0,(int) height_mainlayout);
                    }

                });
            }
        });

        th.start();
    }



    /**
     * Requests the driver's location for the current order; the failure handler does nothing, so
     * rep_dr stays true and a later CAR_CONFIRMED draw asks again.
     */
    public void GetDriverLocInfo(Options options, int padingTop, float padingBottom, OrderStatus eventStatus) {
        String urlGA = String.valueOf(options.getService().getServiceUri());
        Get_Driver_Location locationQuery = new Get_Driver_Location(urlGA,
                options.getService().getId(),
                options.getClient().getPhone(),
                options.getClient().getCode(),
                Order.getInstance().getIdOrder());
        locationQuery.getDriver(new Get_Driver_Location.CustomCallback() {

            @Override
            public void onSucess(String value) {
                // Cleared before the redraw below, so that drawRoad does not start another request
                // for the same state.
                rep_dr = false;
                Gson gson = new Gson();
                DriverInfoLocation driverInfo = gson.fromJson(value, DriverInfoLocation.class);
                mStatusObserverListener.DriverInfoRoad(driverInfo);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        // The redraw runs one second later on the main thread with the status
                        // captured when this request was made, even if the status has changed
                        // since.
                        drawRoad(padingTop, padingBottom, eventStatus);
                    }
                }, 1000);

            }
            @Override
            public void onFailure(String ErrorValue) {

            }
        });
    }

    @Override
    public void GetOrderInfo(Options options) {
        String urlGA = String.valueOf(options.getService().getServiceUri());
        Get_Order orderQuery = new Get_Order(urlGA,
                options.getService().getId(),
                options.getClient().getPhone(),
                options.getClient().getCode(),
                Order.getInstance().getIdOrder());
        orderQuery.getOrders(new Get_Order.CustomCallback() {

            @Override
            public void onSucess(String value) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    public void run() {
                        // A response that cannot be parsed is dropped without any change.
                        try {
                            Gson gson = new Gson();
                            final OrderInfo orderInfo = gson.fromJson(value, OrderInfo.class);
                            mStatusObserverListener.updateOrder(orderInfo);
                            rep_dr = true;
                        } catch (Exception e) {
                        }
                    }
                });

            }
            @Override
            public void onFailure(String ErrorValue) {

            }
        });
    }

    /**
     * Service connection that holds the order until the observer service binds, then starts the
     * observer with that order.
     */
    private class ServiceBinder extends ServiceConnectionManager {
        Order mOrder;

        public ServiceBinder(Context context, Class<? extends Service> service) {
            super(context, service);
        }

        public ServiceBinder updateOrder(Order order) {
            mOrder = order;
            return this;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            // The local binder returns the observer with this presenter's listener registered, and
            // the shared mService field is set here.
            mService = ((StatusObserver.LocalBinder) service).getService(mStatusObserverListener);
            try {
                // An exception from starting the observer is only printed, and the service stays
                // bound.
                mService.start(mOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            super.onServiceDisconnected(name);
        }
    }



    /**
     * Callbacks from the status observer; updateOrder and the driver road drawing run on the UI
     * thread, while onStatusChange runs on the caller's thread.
     */
    public final OnStatusObserverListener mStatusObserverListener = new OnStatusObserverListener() {
        @Override
        public void updateOrder(final OrderInfo orderInfo) {

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rep_dr = true;
                    if (orderInfo != null) {
                        // The encoded order route is decoded into map points; an empty result is
                        // contained in any list, so it never counts as a new route.
                        List<LatLng> route = PolyUtil.decode(orderInfo.getGetOrder().getData().getRoute().getPolyline());
                        // the map is drawn anew only for a new route: a repeated update keeps the pick-up, the road and the cars on it
                        boolean newRoute = !global_route.containsAll(route);
                        if (mapview!=null && newRoute) {
                            // Clearing every map object also removes the ripple placemarks and the
                            // route polyline, which is why pol_yandex is dropped.
                            mapview.getMap().getMapObjects().clear();
                            pol_yandex = null;
                        }
                        mMapsActivityView.UpdateOrder(orderInfo);
                        if (mapview!=null && newRoute)mapview.getMap().getMapObjects().addCollection().clear();
                        if (newRoute){
                            global_route.clear();
                            global_route.addAll(route);
                            // The Google camera goes to the pick-up at zoom 15, and then the route
                            // is drawn for the current status.
                            setSettingsCamera(mGoogleMap, route.get(0), 15);
                            drawRoad(100,height_mainlayout, current_status);

                        }

                        // While the order is still "new", the ripple is restarted at the pick-up
                        // on every update; with an empty route the get(0) call throws and the
                        // catch skips it.
                        if (orderInfo.getGetOrder().getData().getStatus().equals("new")) {
                            try {
                                stopAnimateRipple();
                                showRipplesYandex(new LatLng(route.get(0).latitude, route.get(0).longitude));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onStatusChange(OrderStatus status, boolean doPlaySound) {
            // A null status is ignored; any status other than CAR_CONFIRMED also removes the
            // road-to-car polyline.
            if (status == null) return;
            lookStatus(status);
            if (status != OrderStatus.CAR_CONFIRMED) {
                if (polyline_toCar!=null) polyline_toCar.remove();

            }
        }

        @Override
        public void DriverInfoRoad(DriverInfoLocation driverInf) {
            // Stores the location for drawRoad, and when it holds a route polyline draws the road
            // to the car on the UI thread.
            if (driverInf!=null){
                driverInfoLocation = driverInf;
                if (driverInfoLocation!=null) {
                    if (!driverInfoLocation.isDriverPolylineNull()) {
                        mParentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // An existing Yandex polyline means only the camera is re-centred;
                                // otherwise a new road polyline is drawn and the camera fitted to
                                // it.
                                if (pol_yandex!=null) drawRoad_toCar(driverInfoLocation.getGetDriverLocationByOrder().getData().getRoute().getPolyline(),false);
                                else drawRoad_toCar(driverInfoLocation.getGetDriverLocationByOrder().getData().getRoute().getPolyline(),true);
                            }});
                    } else {
                        // Without a driver route, the road-to-car polyline is removed.
                        if (polyline_toCar!=null) polyline_toCar.remove();
                    }
                }
            }

        }

    };
}
