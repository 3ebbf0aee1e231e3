/*
 * Drives the map screen for an order that has been placed. It binds to a status-watching service
 * and reacts to the order, status and driver-location callbacks that the service sends through one
 * shared listener, then redraws the map to match. Each status goes through lookStatus, which
 * updates the view text and manages the marker timer, while drawRoad places markers, draws the
 * trip or approach polyline and frames the camera. Fields such as global_route, current_status,
 * driverInfoLocation and rep_dr carry state between the network callbacks and the drawing code.
 * Map calls depend on onMapReady having run, and doStart/doStop pair the service binding with the
 * Google API connection.
 */
package org.ta.easy.activity.pending;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;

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

public class PresenterMPO extends GoogleMapViewSetting2 implements iMapsWaiting.Presenter,
        OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Cast to Activity in updateOrder and GetOrderInfo to post work to the UI thread, so the
     * context passed in must be an Activity.
     */
    Context ctx;
    /**
     * Largest width in meters of each ripple ground overlay; NewOpenAnim animates the width from 0
     * up to this value.
     */
    final int radius=1200;
    /**
     * Length in milliseconds of one ripple cycle. The four rings start 1500 ms apart, which is a
     * quarter of this, so they are evenly spaced.
     */
    private static final int DURATION = 6000;
    private final Activity mParentActivity;
    /**
     * Markers added by drawPoints, keyed by their index in the drawn list: 0 for the pickup and
     * the last index for the finish.
     */
    private final Map<Integer, Marker> mPoints = new HashMap<>();
    private final BitmapUtil mBitmapUtil = new BitmapUtil();
    private GoogleMap mGoogleMap;
    /**
     * Target of the first camera move in onMapReady, shown at zoom 13.
     */
    private final LatLng mCoordinates;
    private StatusObserver mService;
    private MarkerDrawer mMarkerDrawer;
    private ServiceBinder mServiceBinder;
    /**
     * polyline holds the full trip route drawn for PASSENGER_IN_CAR. polyline_toCar holds the
     * driver's route to the pickup and is removed whenever the status is anything other than
     * CAR_CONFIRMED.
     */
    Polyline polyline,polyline_toCar;
    private final iMapsWaiting.ActivityView mMapsActivityView;
    private boolean isRouteDraw=false;
    /**
     * Counts CAR_SEARCH handling since start; doStart and doStop reset it to zero.
     */
    int i=0;
    int ii=0;
    /**
     * Last decoded trip route. drawRoad treats its first point as the pickup and its last point as
     * the destination.
     */
    List<LatLng> global_route=new ArrayList<>();
    GroundOverlay circle,circle2,circle3,circle4;
    /**
     * Last status passed to lookStatus. It is null until the first status arrives, and drawRoad
     * draws nothing while it is null.
     */
    OrderStatus current_status=null;
    /**
     * Latest driver location and route. DriverInfoRoad sets it, and drawRoad reads it for
     * CAR_CONFIRMED and CAR_ON_PLACE.
     */
    DriverInfoLocation driverInfoLocation;
    /**
     * Bottom map padding in pixels, supplied by the view through height_mainlayout. It is used
     * when redrawing after an order update or when the map becomes ready.
     */
    float height_mainlayout=100;
    ValueAnimator valueAnimator,valueAnimator1,valueAnimator2,valueAnimator3;
    /**
     * When true, drawRoad for CAR_CONFIRMED without a driver route asks the server for the driver
     * location. A successful reply sets it to false so the delayed redraw does not request again;
     * updateOrder, several drawRoad cases and GetOrderInfo set it back to true.
     */
    boolean rep_dr=true;
    /**
     * Pixel padding passed to every newLatLngBounds camera update. The constructor replaces the
     * default of 20 with the finish marker bitmap's height.
     */
    int mapPadding=20;
    /**
     * Bottom padding from the most recent drawRoad call. drawRoad_toCar and DriverInfoRoad reuse
     * it when they frame the driver route.
     */
    float drawRoad_toCar_Bt=200;

    /**
     * getMapAsync calls onMapReady later, so mGoogleMap stays null until then; drawRoad checks for
     * this.
     */
    public PresenterMPO(MapPendingOrder mapsWaitingActivityView, Activity activity, SupportMapFragment supportMapFragment,
                        LatLng coordinates, Context context, LinearLayout main) {
        super(mapsWaitingActivityView);
        mCoordinates = coordinates;
        mParentActivity = activity;
        mMapsActivityView = mapsWaitingActivityView;
        supportMapFragment.getMapAsync(this);
        mServiceBinder = new ServiceBinder(mapsWaitingActivityView.getApplicationContext(), StatusObserver.class);
        ctx=context;
        // With the finish icon's pixel height as bounds padding, the framed area keeps room at its
        // edges for that icon, which is anchored at its bottom.
        mapPadding=mBitmapUtil.getBitmap(getApplicationContext(),R.drawable.ic_finish_road).getHeight();
    }


    /**
     * Sends a cancel request for the given order id. Success needs no action here, and a failure
     * shows an error toast.
     */
    @Override
    public void doOrderRemove(final int orderId) {
        Options options = new Options(TaxiService.getInstance(), Customer.getInstance());
        new OrderQuery(options, orderId, new OrderQuery.OnCancelOrderListener() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onError(ServerFails typeFile) {
                Toasty.error(getBaseContext(), R.string.cancel_order_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True while the four ripple rings exist. showRipples checks it, so a second call does not add
     * another set.
     */
    boolean Start_Ripple=false;

    /**
     * For each animator, listeners are removed and then it is cancelled. Each ring overlay is then
     * taken off the map and the flag is cleared so showRipples can run again. Every step checks
     * for null, so this may be called before any ripple was shown.
     */
    public void stopAnimateRipple(){
        if (valueAnimator!=null){
            valueAnimator.removeAllListeners();
            valueAnimator.cancel();
        }
        if (valueAnimator1!=null) {
            valueAnimator1.removeAllListeners();
            valueAnimator1.cancel();
        }
        if (valueAnimator3!=null) {
            valueAnimator3.removeAllListeners();
            valueAnimator3.cancel();
        }
        if (valueAnimator2!=null){
            valueAnimator2.removeAllListeners();
            valueAnimator2.cancel();
        }
        if (circle!=null) {
            circle.remove();
        }
        if (circle2!=null) {
            circle2.remove();
        }
        if (circle3!=null) {
            circle3.remove();
        }
        if (circle4!=null) {
            circle4.remove();
        }
        Start_Ripple=false;
    }
    /**
     * Creates a new binder with this presenter as context, stores the order in it for the service
     * to start with once connected, and connects the Google API client. The counters reset so
     * CAR_SEARCH handling starts afresh.
     */
    @Override
    public void doStart(final Order order) {
        mServiceBinder = new ServiceBinder(PresenterMPO.this, StatusObserver.class);
        i =0;
        ii =0;
        if (mServiceBinder != null) mServiceBinder.updateOrder(order).bindToService();
        setGoogleApiConnect();
    }
    /**
     * The one listener the service calls. The same object is also passed to
     * MarkerDrawer.startTimer, so timer and service updates arrive through the same three methods.
     */
    public final OnStatusObserverListener mStatusObserverListener = new OnStatusObserverListener() {
        // Runs on the UI thread because it touches the view and the map. It decodes the order's
        // encoded route. Only when the new route has a point missing from global_route is the
        // stored route replaced, the camera moved to its first point at zoom 15 and the map
        // redrawn for the current status. An order whose status string is "new" restarts the
        // ripples at the route start.
        @Override
        public void updateOrder(final OrderInfo order) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any fresh order lets drawRoad request the driver location again.
                    rep_dr=true;
                    if(order!=null){
                        mMapsActivityView.UpdateOrder(order);
                        List<LatLng> route=PolyUtil.decode(order.getGetOrder().getData().getRoute().getPolyline());
                        // containsAll checks membership only, so a route made of already stored
                        // points counts as unchanged. Example: stored [A,B,C] and new [A,C] gives
                        // true, so there is no redraw.
                        if(!global_route.containsAll(route)){
                            global_route.clear();
                            global_route.addAll(route);
                            setSettingsCamera(mGoogleMap, route.get(0),15);
                            drawRoad(100,height_mainlayout,current_status);
                        }
                        // Stopping first clears Start_Ripple, so showRipples builds a new set of
                        // rings at the current pickup point instead of returning early.
                        if(order.getGetOrder().getData().getStatus().equals("new")){
                            try {
                                stopAnimateRipple();
                                showRipples(new LatLng(route.get(0).latitude, route.get(0).longitude));
                            }catch (Exception e){
                            }
                        };

                    }


                }
            });
        }
        // lookStatus handles the view and the timer. Afterwards the driver route line is removed
        // for any status other than CAR_CONFIRMED. A null status is ignored.
        @Override
        public void onStatusChange(OrderStatus status, boolean isNewOrder) {
            if (status != null) {
                lookStatus(status);
                if (status!=OrderStatus.CAR_CONFIRMED && polyline_toCar!=null){
                    polyline_toCar.remove();
                }
            }
        }
        // Logs the received data as JSON and stores it. It then either draws the driver's route on
        // the UI thread, using drawRoad_toCar_Bt as bottom padding, or removes the previous route
        // line when the data has no route. A null argument leaves the stored value unchanged.
        @Override
        public void DriverInfoRoad(DriverInfoLocation driverInf) {
            Log.e("PresenterMPO", new Gson().toJson(driverInf)+" |");
            if (driverInf!=null) {
                driverInfoLocation=driverInf;
                if (!driverInfoLocation.isDriverPolylineNull()) {
                    mParentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            drawRoad_toCar(driverInfoLocation.getGetDriverLocationByOrder().getData().getRoute().getPolyline(),50,drawRoad_toCar_Bt,true);
                        }
                    });
                }else{
                    if (polyline_toCar!=null){
                        polyline_toCar.remove();
                    }
                }
            }
        }
    };

    /**
     * Undoes doStart: stops the marker timer, unbinds the service and disconnects the Google API
     * client.
     */
    @Override
    public void doStop() {
        i =0;
        ii =0;
        if (mMarkerDrawer != null) mMarkerDrawer.stopTimer();
        if (mServiceBinder != null) mServiceBinder.unbindFromService();
        setGoogleApiDisconnect();
    }

    /**
     * Detaches the listener from the service. mService is null until the service connects, hence
     * the check.
     */
    @Override
    public void doPause() {
        if (mService != null) mService.removeListener();
    }

    /**
     * Ripples are stopped before doStop, so their animators and overlays are released along with
     * the service binding.
     */
    @Override
    public void doDestroy() {
        stopAnimateRipple();
        doStop();
    }

    /**
     * Disables the view's button while the server updates the order options with the chosen ids
     * and amount. On success the order is fetched again, so the view and map refresh through
     * updateOrder. On failure the button is enabled again.
     */
    @Override
    public void UpdateOrderOpt(List<Integer> ids, double summa) {
        mMapsActivityView.InitBut(false);
        final Options options = new Options(TaxiService.getInstance(), Customer.getInstance());
        final  String placesUrl = String.valueOf(options.getService().getServiceUri());
        final TaxiService taxiService=TaxiService.getInstance();
        new Get_OrderUpdateOptions(placesUrl,taxiService.getId(),Customer.getInstance().getPhone(),Customer.getInstance().getCode(),Order.getInstance().getIdOrder(), ids, summa)
                .setUpdate(new Get_OrderUpdateOptions.CustomCallback() {
                    @Override
                    public void onSucess(String data) {
                        GetOrderInfo(options);
                    }
                    @Override
                    public void onFailure(String ErrorValue) {
                        mMapsActivityView.InitBut(true);
                    }
                });
    }
    /**
     * Only stores the value; it takes effect at the next drawRoad call that reads
     * height_mainlayout.
     */
    @Override
    public void height_mainlayout(float h) {
        height_mainlayout=h;
    }
    // специфические методы для маршрута

    private void lookStatus(OrderStatus status) {
        // Both statuses are turned into JSON so they can be compared as strings. With no earlier
        // status, Gson gives "null" for old_status, so the first status always counts as a change.
        String old_status=new Gson().toJson(current_status);
        String new_status=new Gson().toJson(status);
        current_status=status;
        // The two ending statuses stop the ripples and disconnect the API client before notifying
        // the view. The car statuses keep the marker timer running and refresh the view text. A
        // status with no case here is only recorded in current_status.
        switch (status) {
            // Only completion marks the order as ended on TaxiService and stops the marker timer.
            case ORDER_COMPLETE:
                stopAnimateRipple();
                TaxiService.getInstance().set_isOrderEnd(true);
                if (mMarkerDrawer != null) mMarkerDrawer.stopTimer();
                setGoogleApiDisconnect();
                mMapsActivityView.onChangeState(status);
            break;

            case ORDER_CANCELED:
                stopAnimateRipple();
                setGoogleApiDisconnect();
                mMapsActivityView.onChangeState(status);
            break;

            // The timer is started with false in this case and with true in the later car
            // statuses.
            case CAR_SEARCH:
                mMapsActivityView.showSearchingCar(0);
                if (i == 0) {
                    i++;
                    mMapsActivityView.showSearchingCar(0);
                }
                if (mMarkerDrawer!=null){

                    // Pattern shared by the car cases: a running timer is stopped only if the
                    // status changed, then started if it is not running. A repeated identical
                    // status leaves it running, and a change gives it a fresh start with the
                    // listener.
                    if (mMarkerDrawer.TimerStarted() && !old_status.equals(new_status))
                        mMarkerDrawer.stopTimer();
                    if (!mMarkerDrawer.TimerStarted())
                        mMarkerDrawer.startTimer(false,mStatusObserverListener);
                }
                orderUpdateView(Order.getInstance(),R.string.searching_car,0);
            break;
            case CAR_ASSIGNED_NOT_CONFIRMED:
                stopAnimateRipple();
                if (mMarkerDrawer != null) {
                    if (mMarkerDrawer.TimerStarted() && !old_status.equals(new_status))
                        mMarkerDrawer.stopTimer();
                    if (!mMarkerDrawer.TimerStarted())
                        mMarkerDrawer.startTimer(true,mStatusObserverListener);
                }
                mMapsActivityView.showSearchingCar(0);
            break;

            case CAR_CONFIRMED:
                stopAnimateRipple();
                if (mMarkerDrawer != null) {
                    if (mMarkerDrawer.TimerStarted() && !old_status.equals(new_status))
                        mMarkerDrawer.stopTimer();
                    if (!mMarkerDrawer.TimerStarted())
                        mMarkerDrawer.startTimer(true,mStatusObserverListener);
                }
                mMapsActivityView.showSearchingCar(2);
                orderUpdateView(Order.getInstance(),R.string.car_on_theway,2);
            break;

            // The approach route is removed once the driver has reached the pickup.
            case CAR_ON_PLACE:
                if (polyline_toCar!=null)
                polyline_toCar.remove();
                stopAnimateRipple();
                if (mMarkerDrawer != null) {
                    if (mMarkerDrawer.TimerStarted() && !old_status.equals(new_status))
                        mMarkerDrawer.stopTimer();
                    if (!mMarkerDrawer.TimerStarted())
                        mMarkerDrawer.startTimer(true,mStatusObserverListener);
                }
                mMapsActivityView.showSearchingCar(3);
                orderUpdateView(Order.getInstance(),R.string.car_has_arrived,3);
            break;

            // Shows the driver and car details with the trip text first, then shows them again
            // through orderUpdateView after the timer is handled.
            case PASSENGER_IN_CAR:
                stopAnimateRipple();
                showOrderType(Order.getInstance(), R.string.nice_trip, 5);
                if (mMarkerDrawer != null) {
                    if (mMarkerDrawer.TimerStarted() && !old_status.equals(new_status))
                        mMarkerDrawer.stopTimer();
                    if (!mMarkerDrawer.TimerStarted())
                        mMarkerDrawer.startTimer(true,mStatusObserverListener);
                }
                orderUpdateView(Order.getInstance(),R.string.nice_trip,5);
            break;


        }
    }



    // private methods
    private void showOrderType(Order order, int id, int id2) {
        // Fills the view's car panel from the order's driver model. It uses the text of the given
        // string resource and the wait time formatted with R.string.min. Without a driver model it
        // shows the searching state with id2 instead. A null order does nothing.
        if (order != null) {
            String str = getString(id);
            if (order.getDriverModel() != null) {
                String modelCar = order.getDriverModel().getModelCar();
                String modelTime = getString(R.string.min, order.getTimeOnPost());
                String Device_type = order.getDriverModel().getDriverName();
                String Device_color = order.getDriverModel().getColor();
                String Device_number = order.getDriverModel().getNumber();
                String Image_driver = order.getDriverModel().getImageDriver();
                String Image_car = order.getDriverModel().getImageCar();
                if (mMapsActivityView != null)
                    mMapsActivityView.doUpdateTaxiCarInfo(str, modelTime, modelCar, Device_color, Device_number,Image_driver,Image_car,Device_type);
            } else {
                if (mMapsActivityView != null)
                    mMapsActivityView.showSearchingCar(id2);
            }
        }
    }
    /**
     * Same as the resource-id overload, but takes the heading text directly.
     */
    private void showOrderType(Order order, String str, int id2) {
        if (order != null) {
            if (order.getDriverModel() != null) {
                String modelCar = order.getDriverModel().getModelCar();
                String modelTime = getString(R.string.min, order.getTimeOnPost());
                String Device_type = order.getDriverModel().getDriverName();
                String Device_color = order.getDriverModel().getColor();
                String Device_number = order.getDriverModel().getNumber();
                String Image_driver = order.getDriverModel().getImageDriver();
                String Image_car = order.getDriverModel().getImageCar();
                if (mMapsActivityView != null)
                    mMapsActivityView.doUpdateTaxiCarInfo(str, modelTime, modelCar, Device_color, Device_number,Image_driver,Image_car,Device_type);
            } else {
                if (mMapsActivityView != null)
                    mMapsActivityView.showSearchingCar(id2);
            }
        }
    }
    /**
     * Checks that the view exists before delegating, so with no view the screen is left unchanged.
     */
    private void orderUpdateView(Order order, int reasonRes, final int id2) {
        if (mMapsActivityView != null) {
            showOrderType(order, reasonRes, id2);
        }
    }
    /**
     * String overload of the method above.
     */
    private void orderUpdateView(Order order, String text, final int id2) {
        if (mMapsActivityView != null) {
            showOrderType(order,text,id2);
        }
    }



    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    @Override
    public void onMapReady(final GoogleMap mapapi) {
        // setSettingsMap configures the map and connects the API client. MarkerDrawer is created
        // only after that connection succeeds, which is why code using mMarkerDrawer checks it for
        // null.
        mGoogleMap = setSettingsMap(mapapi,new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                mMarkerDrawer = new MarkerDrawer(mParentActivity, mapapi, true);
            }
            @Override
            public void onConnectionSuspended(int i) {
            }
        });
        // Clears anything already on the map before the first camera move and drawing.
        mapapi.clear();
        setSettingsCamera(mapapi,mCoordinates,13);
        // The map appearance comes from the hosting activity's current settings, so
        // mMapsActivityView must be a BaseActivity.
        ChooserMap chooserMap=new ChooserMap(mapapi, ((BaseActivity) mMapsActivityView).getCurrentSettings());
        chooserMap.chooserMap();
        // Draws for a status that arrived before the map was ready; it does nothing if
        // current_status is still null.
        drawRoad(100,height_mainlayout,current_status);
    }

    @Override
    public void onCameraIdle() {
    }
    @Override
    public void onCameraMove() {
    }

    /**
     * Service connection that keeps the order and starts the service with it once bound.
     */
    private class ServiceBinder extends ServiceConnectionManager {
        Order mOrder;
        public ServiceBinder(Context context, Class<? extends Service> serviceClass) {
            super(context, serviceClass);
        }
        /**
         * Returns this so the call can be chained with bindToService.
         */
        public ServiceBinder updateOrder(Order order){
            mOrder = order;
            return this;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            // The service receives the shared listener when the binder hands it out, so status
            // callbacks can begin from here. An exception from start is printed and the binding is
            // kept.
            mService = ((StatusObserver.LocalBinder) service).getService(mStatusObserverListener);
            try {
                mService.start(mOrder);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            super.onServiceDisconnected(name);
        }

    }


    /**
     * Sets one animator to loop forever over DURATION. It grows the ring from 0 to radius meters
     * while transparency goes from 0 to 1, starting after startdelay ms. The overlay becomes
     * visible when the animation starts, so delayed rings stay hidden until their turn.
     */
    public void NewOpenAnim(final GroundOverlay crcl, final ValueAnimator valueAnimator, long startdelay) {
        PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, radius);
        PropertyValuesHolder transparenttHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setValues(radiusHolder, transparenttHolder);
        valueAnimator.setDuration(DURATION);
        valueAnimator.setStartDelay(startdelay);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                crcl.setVisible(true);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // GroundOverlay transparency runs from 0, opaque, to 1, invisible. Values below
                // 0.9 are raised to 0.9, so a ring stays faint and fades out only in the last
                // tenth of the cycle. Example: at 3000 ms the width is 600 m and 0.5 becomes 0.9;
                // at 5700 ms, 0.95 is applied.
                float animatedRadius = (Float) animation.getAnimatedValue("radius");
                float animatedAlpha = (Float) animation.getAnimatedValue("transparency");
                crcl.setDimensions(animatedRadius);
                if (animatedAlpha>0.9f) {
                    crcl.setTransparency(animatedAlpha);
                } else {
                    crcl.setTransparency(0.9f);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Draws a brand-coloured filled circle into a 500×500 bitmap and places four ground overlays
     * of width radius at the given point, hidden until each animator starts. While Start_Ripple is
     * true, a call does nothing.
     */
    private void showRipples(LatLng mLastLatLng) {
        if (!Start_Ripple) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setSize(500, 500);
            gradientDrawable.setColor(TaxiService.getInstance().getBrandColor());
            gradientDrawable.setStroke(0, 0);
            Bitmap bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawable.draw(canvas);

            circle = mGoogleMap.addGroundOverlay(new GroundOverlayOptions().
                    position(mLastLatLng, radius).
                    transparency(0.9f).zIndex(10).
                    image(BitmapDescriptorFactory.fromBitmap(bitmap)));

            circle2 = mGoogleMap.addGroundOverlay(new GroundOverlayOptions().
                    position(mLastLatLng, radius).
                    transparency(0.9f).zIndex(10).
                    image(BitmapDescriptorFactory.fromBitmap(bitmap)));

            circle3 = mGoogleMap.addGroundOverlay(new GroundOverlayOptions().
                    position(mLastLatLng, radius).
                    transparency(0.9f).zIndex(10).
                    image(BitmapDescriptorFactory.fromBitmap(bitmap)));

            circle4 = mGoogleMap.addGroundOverlay(new GroundOverlayOptions().
                    position(mLastLatLng, radius).
                    transparency(0.9f).zIndex(10).
                    image(BitmapDescriptorFactory.fromBitmap(bitmap)));

            circle.setVisible(false);
            circle2.setVisible(false);
            circle3.setVisible(false);
            circle4.setVisible(false);

            valueAnimator = new ValueAnimator();
            valueAnimator1 = new ValueAnimator();
            valueAnimator2 = new ValueAnimator();
            valueAnimator3 = new ValueAnimator();

            // Start delays of 0, 1500, 3000 and 4500 ms within a 6000 ms cycle make one ring start
            // every 1.5 s.
            NewOpenAnim(circle, valueAnimator,0);

            NewOpenAnim(circle2, valueAnimator1,1500);

            NewOpenAnim(circle3, valueAnimator2,3000);

            NewOpenAnim(circle4, valueAnimator3,4500);

            Start_Ripple=true;
        }
    }

    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    ///CAMERA SETTINGS
    public void carConfirmTrack(List<LatLng> roadArray,LatLngBounds.Builder builder,int padingTop,float padingBottom){
        // Adds the given points to the caller's builder, which may already hold other points, then
        // fits the camera to all of them. The bottom padding is set for the move; afterwards
        // padding becomes 0 left, 50 right and 0 bottom, with the same top.
        if(roadArray.size()>0) {

            for (LatLng data : roadArray) {
                builder.include(new LatLng(data.latitude, data.longitude));
            }
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
        mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
        mGoogleMap.moveCamera(cu);
        mGoogleMap.setPadding(0, padingTop, 50, 0);
    };

    @Override
    public void drawRoad(int padingTop,float padingBottom,OrderStatus orderStatus) {
        // Stored before the null checks, so drawRoad_toCar uses this bottom padding even when
        // nothing is drawn now.
        drawRoad_toCar_Bt=padingBottom;
        // Each case builds routeArray from global_route, adds markers, fills a bounds builder and
        // fits the camera. An empty route ends the case after the marker and ripple steps.
        if (mGoogleMap!=null && orderStatus!=null){

            List<LatLng> routeArray = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            switch (orderStatus) {
                // Shows only the pickup marker. With a driver route, the camera covers the pickup
                // and the driver position and the route is drawn. Without one, the old line is
                // removed, the driver location is requested if rep_dr allows, and only the pickup
                // is framed. If no driver data was ever received, the camera does not move.
                case CAR_CONFIRMED:
                //to central
                if(global_route.size()>0) {
                    routeArray.add(global_route.get(0));
                    drawPoints(routeArray, routeArray.size());
                }
                stopAnimateRipple();
                if (routeArray.isEmpty()) break; // the route is not known yet
                if (routeArray.size()>1) {
                    for (LatLng data : routeArray) {
                        builder.include(new LatLng(data.latitude, data.longitude));
                    }
                }else{
                    // A single point gives bounds of zero size, so two points 0.008 degrees of
                    // latitude north and south are added. Example: a pickup at latitude 50.000
                    // gives bounds from 49.992 to 50.008.
                    builder.include(new LatLng(routeArray.get(0).latitude - 0.008, routeArray.get(0).longitude));
                    builder.include(new LatLng(routeArray.get(0).latitude + 0.008, routeArray.get(0).longitude));
                }
                // to car
                final Options options = new Options(TaxiService.getInstance(), Customer.getInstance());
                if (driverInfoLocation!=null) {
                    if (!driverInfoLocation.isDriverPolylineNull()) {
                    //draw road
                        List<LatLng> additionalRouteArray = new ArrayList<>();
                        additionalRouteArray.add(routeArray.get(0));
                        additionalRouteArray.add(new LatLng(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLat(), driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLng()));
                        carConfirmTrack(additionalRouteArray,builder,padingTop,padingBottom);
                        drawRoad_toCar(driverInfoLocation.getGetDriverLocationByOrder().getData().getRoute().getPolyline(),padingTop,(int)padingBottom,true);
                    } else {

                        if (polyline_toCar!=null) {
                            polyline_toCar.remove();
                        }
                        // A successful request sets rep_dr to false and calls this method again
                        // after 600 ms. A missing route therefore triggers one request until
                        // something sets rep_dr back to true.
                        if (rep_dr) {
                            GetDriverLocInfo(options,padingTop,padingBottom,orderStatus);
                        }
                        List<LatLng> additionalRouteArray = new ArrayList<>();
                        additionalRouteArray.add(routeArray.get(0));
                        carConfirmTrack(additionalRouteArray,builder,padingTop,padingBottom);
                    }
                }
                break;

                // Adds pickup and finish markers, then draws the whole route as a brand-coloured
                // polyline that replaces any earlier one. The camera is fitted to every route
                // point.
                case PASSENGER_IN_CAR:
                rep_dr=true;
                PolylineOptions polylineOptions = new PolylineOptions();
                if(global_route.size()>0) {
                    routeArray.add(global_route.get(0));
                    routeArray.add(global_route.get(global_route.size()-1));
                    drawPoints(routeArray, routeArray.size());
                    routeArray.clear();
                    routeArray.addAll(global_route);
                    mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
                }
                try {
                    stopAnimateRipple();
                }catch (Exception e){

                }
                if (routeArray.isEmpty()) break;
                if(routeArray.size()>1) {
                    for (LatLng data : routeArray) {
                        builder.include(new LatLng(data.latitude, data.longitude));
                        polylineOptions.add(new LatLng(data.latitude, data.longitude));
                    }
                }else{
                    builder.include(new LatLng(routeArray.get(0).latitude - 0.008, routeArray.get(0).longitude));
                    builder.include(new LatLng(routeArray.get(0).latitude + 0.008, routeArray.get(0).longitude));
                }
                if (polyline != null) polyline.remove();
                polyline = mGoogleMap.addPolyline(polylineOptions);// Polylines are useful for marking paths and routes on the map.
                polyline.setZIndex(5000);
                polyline.setColor(TaxiService.getInstance().getBrandColor());

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
                mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
                mGoogleMap.moveCamera(cu);
                mGoogleMap.setPadding(0, padingTop, 50, 0);
                break;


                // Starts the ripples at the pickup before the empty check. With no route, get(0)
                // throws, the catch skips the ripples, and the case ends. Otherwise the pickup is
                // framed with a 0.008 degree latitude margin on each side.
                case CAR_SEARCH:
                rep_dr=true;
                if(global_route.size()>0) {
                    routeArray.add(global_route.get(0));
                    mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
                }
                try {
                    showRipples(new LatLng(routeArray.get(0).latitude, routeArray.get(0).longitude));
                }catch (Exception e){
                }
                if (routeArray.isEmpty()) break;

                drawPoints(routeArray, routeArray.size());

                builder.include(routeArray.get(0));
                builder.include(new LatLng(routeArray.get(0).latitude-0.008,routeArray.get(0).longitude));
                builder.include(new LatLng(routeArray.get(0).latitude+0.008,routeArray.get(0).longitude));

                CameraUpdate searchCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
                mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
                mGoogleMap.moveCamera(searchCameraUpdate);
                mGoogleMap.setPadding(0, padingTop, 50, 0);
                break;


                // Frames the pickup with a 0.008 degree latitude margin. When the driver data has
                // a route, the driver's position is included as well.
                case CAR_ON_PLACE:
                rep_dr = true;
                if (global_route.size()>0) {
                    routeArray.add(global_route.get(0));
                    builder.include(new LatLng(routeArray.get(0).latitude - 0.008, routeArray.get(0).longitude));
                    builder.include(new LatLng(routeArray.get(0).latitude + 0.008, routeArray.get(0).longitude));
                    builder.include(routeArray.get(0));

                    drawPoints(routeArray, routeArray.size());

                }

                stopAnimateRipple();
                if (routeArray.isEmpty()) break;

                if (driverInfoLocation!=null){
                    if (!driverInfoLocation.isDriverPolylineNull()) {
                        builder.include(new LatLng(driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLat(),driverInfoLocation.getGetDriverLocationByOrder().getData().getLocation().getLng()));
                    } else {
                        builder.include(new LatLng(routeArray.get(0).latitude - 0.008, routeArray.get(0).longitude));
                        builder.include(new LatLng(routeArray.get(0).latitude + 0.008, routeArray.get(0).longitude));
                    }
                }
                CameraUpdate onPlaceCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
                mGoogleMap.setPadding(50, padingTop, 50, (int) padingBottom);
                mGoogleMap.moveCamera(onPlaceCameraUpdate);
                mGoogleMap.setPadding(0, padingTop, 50, 0);
                break;
            }
        }
    }




    /**
     * Replaces the approach line with one decoded from the encoded polyline string. remove does
     * not clear the field, so the camera is fitted to the route only while polyline_toCar is still
     * null, which is the first draw. Later redraws keep the current camera. Bottom padding comes
     * from drawRoad_toCar_Bt.
     */
    private void drawRoad_toCar(String roadString,int padingTop,float padingBottom,boolean upd){
        if (polyline_toCar!=null){
            polyline_toCar.remove();
        }
        List<LatLng>routeArray = new ArrayList<>();;
        routeArray.addAll(PolyUtil.decode(roadString));
        PolylineOptions polylineOptions = new PolylineOptions();
        for (LatLng data : routeArray){
                polylineOptions.add(new LatLng(data.latitude, data.longitude));
        }
        if (polyline_toCar==null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng data : routeArray) {
                builder.include(new LatLng(data.latitude, data.longitude));
            }
            builder.include(routeArray.get(0));

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding);
            mGoogleMap.setPadding(50, padingTop, 50, (int)drawRoad_toCar_Bt);
            mGoogleMap.moveCamera(cu);
        }
        // Z-index 5000 puts the line above the ripple overlays, which use 10.
        polyline_toCar = mGoogleMap.addPolyline(polylineOptions);// Polylines are useful for marking paths and routes on the map.
        polyline_toCar.setZIndex(5000);
        polyline_toCar.setColor(TaxiService.getInstance().getBrandColor());
    }

    /**
     * Adds a pickup marker for index 0 and a finish marker for the last index of list, provided
     * that is not 0. Points in between get no marker. Both icons are scaled by 0.7, and a null
     * scaled descriptor skips that marker. Example: count 2 gives the location icon at 0 and the
     * finish icon at 1; count 1 gives only the location icon.
     */
    private void drawPoints(final List<LatLng> list, int count) {
        BitmapDescriptor bitmapDescriptor = null;
        // The pickup icon is a vector drawable tinted with the second brand colour. The finish
        // icon is a plain bitmap.
        final Bitmap bmLoc= MapAddressPickUp.bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());

        final Bitmap bm=mBitmapUtil.getBitmap(getApplicationContext(), R.drawable.ic_finish_road);
        for (int i = 0; i < count; i++) {
            if(i==0) {// отрисовка геолакации
                bitmapDescriptor = mBitmapUtil.bitmapSizeByScale(bmLoc, 0.7f);
                if(bitmapDescriptor!=null) {
                    final Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(list.get(i).latitude, list.get(i).longitude))
                            .anchor(0.5f, 0.85f)
                            .icon(bitmapDescriptor));
                    mPoints.put(i,marker);
                }
            }
            if (i>0 && i == list.size()-1) {
                bitmapDescriptor = mBitmapUtil.bitmapSizeByScale(bm, 0.7f);
                if(bitmapDescriptor!=null) {
                    final Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(list.get(i).latitude, list.get(i).longitude))
                            .anchor(0.5f, 1f)
                            .icon(bitmapDescriptor));
                    mPoints.put(i,marker);
                }
            }
        }
    }

    /**
     * Fetches the driver's location for the current order. On success it sets rep_dr to false,
     * passes the parsed data through DriverInfoRoad, and posts a redraw for the same status and
     * paddings to the main thread 600 ms later. Failures are ignored.
     */
    public void GetDriverLocInfo(Options options,int padingTop,float padingBottom,OrderStatus orderStatus) {
        final String placesUrl=String.valueOf(options.getService().getServiceUri());
        new Get_Driver_Location(placesUrl, options.getService().getId(), options.getClient().getPhone(),options.getClient().getCode(),Order.getInstance().getIdOrder())
                .getDriver(new Get_Driver_Location.CustomCallback(){
            @Override
            public void onSucess(String data) {
                rep_dr=false;
                DriverInfoLocation driverInfoLocation = new Gson().fromJson(data,DriverInfoLocation.class);
                mStatusObserverListener.DriverInfoRoad(driverInfoLocation);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawRoad(padingTop,padingBottom,orderStatus);
                    }
                }, 600);
            }
            @Override
            public void onFailure(String ErrorValue) {
            }
        });
    }


    /**
     * Fetches the current order and parses it on the UI thread. It then passes the order into the
     * listener's updateOrder, the same path the service uses, and allows a new driver location
     * request.
     */
    @Override
    public void GetOrderInfo(Options options) {
        final String placesUrl=String.valueOf(options.getService().getServiceUri());
        new Get_Order(placesUrl, options.getService().getId(), options.getClient().getPhone(),options.getClient().getCode(),Order.getInstance().getIdOrder())
                .getOrders(new Get_Order.CustomCallback(){
            @Override
            public void onSucess(final String data) {
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OrderInfo order = new Gson().fromJson(data,OrderInfo.class);
                            mStatusObserverListener.updateOrder(order);
                            rep_dr=true;
                        }catch (Exception e){
                        }
                    }
                });
            }
            @Override
            public void onFailure(String ErrorValue) {
            }
        });
    }

}
