/*
 * Shows a taxi order while it waits for a car or is under way: a Google or Yandex map chosen from
 * settings, and a slide-up panel with the route, driver and car details, price, payment type,
 * extra options and buttons that raise the offered price. A presenter created in onCreate does the
 * map and order work and calls back into this activity. UpdateOrder brings fresh order data,
 * showSearchingCar brings a status code, onChangeState reports cancellation or completion, and
 * InitBut locks or unlocks the price controls. Server-defined event notifications appear as
 * chained dialogs, and each confirmed one is recorded in shared preferences. Lifecycle calls are
 * forwarded to the presenter and, for Yandex, to the map view; onDestroy stops the photo-flip
 * timer and the waiting-time countdown.
 */
package org.ta.easy.activity.pending;

import static org.ta.easy.utils.UIUtil.HTMLParseTypePay;
import static org.ta.easy.utils.UIUtil.NumParseString;
import static org.ta.easy.utils.UIUtil.UpFirstSymbol;
import static org.ta.easy.utils.UIUtil.dats;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wajahatkarim3.easyflipview.EasyFlipView;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.activity.EvaluateActivity;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.activity.pending.dialog.DialogAddCost;
import org.ta.easy.activity.pending.dialog.DialogAddCost_Interface;
import org.ta.easy.activity.pending.dialog.DialogAddOpt_Interface;
import org.ta.easy.activity.pending.dialog.Dialog_Add_Options;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.bd.Event_AlertDialog2;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.map.iMapsWaiting;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.service.StatusObserver;
import org.ta.easy.utils.UIUtil;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.CustomViewHelper;

/**
 * Activity that serves as the presenter's view and as the touch handler for the sliding panel. It
 * also receives the results of the add-cost and add-options dialogs through PutAddCost and
 * updListAddOpt.
 */
public class MapPendingOrder extends BaseActivity implements iMapsWaiting.ActivityView, OnMapReadyCallback, View.OnTouchListener, DialogAddOpt_Interface, DialogAddCost_Interface {

    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.status_image) ImageView status_image;
    @BindView(R.id.viewtouched) LinearLayout viewtouched;
    @BindView(R.id.main) LinearLayout main;
    @BindView(R.id.flex) FlexboxLayout flexboxLayout;
    @BindView(R.id.l_ring) FrameLayout l_ring;

    // driver info
    @BindView(R.id.img_drver_car) EasyFlipView img_drver_car;
    @BindView(R.id.text_tariff) TextView text_tariff;
    @BindView(R.id.namedriver) TextView namedriver;
    @BindView(R.id.pay_type) TextView pay_type;
    @BindView(R.id.bonus_price) TextView bonus_price;
    @BindView(R.id.car_type_tariff) TextView car_type_tariff;
    @BindView(R.id.car_number) TextView car_number;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.curency) TextView curency;
    @BindView(R.id.driver_img) ImageView driver_img;
    @BindView(R.id.driver_car) ImageView driver_car;
    @BindView(R.id.star_text) TextView star_text;
    @BindView(R.id.tripstext) TextView tripstext;
    @BindView(R.id.progressBar2) ProgressBar progressBar2;
    @BindView(R.id.imageView22) ImageView imageView22;
    @BindView(R.id.driver_layout) LinearLayout driver_layout;
    @BindView(R.id.ch_price_layout) LinearLayout ch_price_layout;
    @BindView(R.id.text10) TextView text10;
    @BindView(R.id.text20) TextView text20;
    @BindView(R.id.text5) TextView text5;
    @BindView(R.id.l_plus_text) LinearLayout l_plus_text;
    @BindView(R.id.l_plus_5) LinearLayout l_plus_5;
    @BindView(R.id.l_plus_10) LinearLayout l_plus_10;
    @BindView(R.id.l_plus_20) LinearLayout l_plus_20;

    // additional
    @BindView(R.id.container) FrameLayout mContainer;
    @BindView(R.id.extra_layout) LinearLayout extra_layout;
    @BindView(R.id.extra_line) LinearLayout extra_line;

    @BindView(R.id.cancel_line) LinearLayout cancel_line;
    @BindView(R.id.text_searching_start) TextView text_searching_start;
    @BindView(R.id.dashed_line) LinearLayout dashed_line;
    @BindView(R.id.textView18) TextView textView18;
    @BindView(R.id.textView28) TextView textView28;

    private iMapsWaiting.Presenter presenterMapsWaiting;

    public static final String BUNDLE_KEY_ORDER = "THIS_IS_WHOLE_ORDER";

    /**
     * Route address list; its adapter is created in onCreate and refreshed by every UpdateOrder.
     */
    @BindView(R.id.adresslsit) RecyclerView adresslsit;
    PendingAdressAdapter pendingAdressAdapter;
    /**
     * Chip that opens the options dialog. addToFlexBox replaces it on each call and creates it
     * only for orders in status "new", so it stays null until then and InitBut checks it for null.
     */
    TextView clicker;

    /**
     * One-shot flags: each lets the matching event dialogs (driver assigned, car arrived, trip
     * started) appear once per activity instance. They are set to false right after the dialogs
     * are shown.
     */
    boolean car_arrived  = true;
    boolean car_is_assigned  = true;
    boolean nice_trip  = true;
    /**
     * Remaining free waiting time, treated as seconds by the formatting in UpdateFreeWait. It is
     * loaded from the order when the status is "arrived", counted down once per second and becomes
     * negative once paid waiting begins.
     */
    long wait_time = 0;

    /**
     * Duration in milliseconds of every panel slide and list fade.
     */
    long main_animt_time = 200;
    int id1_H = 0;

    /**
     * Display names of the order's extra options, rebuilt by UpdateOrder and rendered as chips by
     * addToFlexBox.
     */
    ArrayList<String> additional = new ArrayList<>();

    /**
     * Shown while a cancellation request runs; dismissed on ORDER_CANCELED or when the activity
     * pauses.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Flips the two photo sides periodically. setFlippable creates a new one, and callers cancel
     * the earlier one first.
     */
    Timer timer;

    /**
     * Latest order snapshot from the presenter. It stays null until the first UpdateOrder with
     * data, so handlers that read it without a check expect an update to have arrived.
     */
    OrderInfo orderInfo;

    /**
     * Option ids of the current order, replaced on every update and sent with each price change so
     * that raising the price keeps the chosen options.
     */
    List<Integer> additionalOptions;
    /**
     * Panel position computed during a drag in onTouch; the drag is followed only while this is
     * above zero.
     */
    float acumulate = 0;

    /**
     * Lower part of the panel. Its measured height is the distance main slides down to hide it.
     */
    LinearLayout listlinear;

    /**
     * dY holds the offset between the panel's top and the finger at touch-down, so the panel
     * follows the finger without jumping. y1 and y2 are the view-relative touch positions used to
     * find the drag direction.
     */
    float dX;
    float dY;
    private float y1;
    private float y2;
    /**
     * Map type name from settings: "YANDEX" selects the Yandex layout and lifecycle calls, and any
     * other value selects the Google map fragment.
     */
    String Map_name;

    @OnClick(R.id.cancel)
    public void onCancel(View view) {
        // Gray marks the tap. The red color comes back only when the user answers No in the plain
        // confirmation dialog.
        cancel.setTextColor(Color.GRAY);
        TaxiService.getInstance().setSound_cancel(1);
        // When type 5 event notifications exist, they replace the confirmation dialog. Each one is
        // wrapped in a dialog, and CreateAlert2 shows them in turn and cancels the order after the
        // last one is accepted.
        if (TaxiService.getInstance().getES(5, this).size() != 0) {
            List<EventNotification> mEventNotification = TaxiService.getInstance().getES(5, this);
            List<Event_AlertDialog> Event_alertDialog = new ArrayList<>();
            for (int i = 0; i < mEventNotification.size(); i++) {
                EventNotification mEN = mEventNotification.get(i);
                Event_AlertDialog event_alertDialog = new Event_AlertDialog(MapPendingOrder.this, mEN);
                Event_alertDialog.add(event_alertDialog);
            }
            CreateAlert2(Event_alertDialog, 0, mEventNotification);
        } else
            showMessageCancelOrder(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog stays up until onChangeState receives
                            // ORDER_CANCELED or the activity pauses.
                            presenterMapsWaiting.doOrderRemove(Order.getInstance().getIdOrder());
                            mProgressDialog.show();
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancel.setTextColor(Color.parseColor("#E70000"));
                        }
                    });
    }

    /**
     * Call ring: the pressed look follows the touch, and the call flow starts only on release.
     */
    @OnTouch(R.id.l_ring)
    public void on_l_ring(View view, MotionEvent event) {
        Press_Unpress(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) getWhenWantToCall();
    }

    /**
     * Price-raise buttons: button n sends the n-th configured amount together with the current
     * option ids. The size check ignores a tap when fewer amounts exist; for example, with amounts
     * [5, 10] the third button does nothing, and onCreate also hides it.
     */
    @OnTouch(R.id.l_plus_5)
    public void on_l_plus_5(View view, MotionEvent event) {
        Press_Unpress(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (TaxiService.getInstance().getSettings().getAdCos().getButtons().size() > 0) {
                double sum = TaxiService.getInstance().getSettings().getAdCos().getButtons().get(0);
                presenterMapsWaiting.UpdateOrderOpt(additionalOptions, sum);
            }
        }
    }

    @OnTouch(R.id.l_plus_10)
    public void on_l_plus_10(View view, MotionEvent event) {
        Press_Unpress(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (TaxiService.getInstance().getSettings().getAdCos().getButtons().size() > 1) {
                double sum = TaxiService.getInstance().getSettings().getAdCos().getButtons().get(1);
                presenterMapsWaiting.UpdateOrderOpt(additionalOptions, sum);
            }
        }
    }

    @OnTouch(R.id.l_plus_20)
    public void on_l_plus_20(View view, MotionEvent event) {
        Press_Unpress(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (TaxiService.getInstance().getSettings().getAdCos().getButtons().size() > 2) {
                double sum = TaxiService.getInstance().getSettings().getAdCos().getButtons().get(2);
                presenterMapsWaiting.UpdateOrderOpt(additionalOptions, sum);
            }
        }
    }

    /**
     * Opens a dialog for a custom amount; the chosen amount comes back through PutAddCost.
     */
    @OnTouch(R.id.l_plus_text)
    public void on_l_plus_text(View view, MotionEvent event) {
        Press_Unpress(view, event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            DialogAddCost d = new DialogAddCost(MapPendingOrder.this, this,orderInfo);
            d.show();
        }
    }

    /**
     * Result of the custom amount dialog: keeps the existing option ids and changes only the
     * additional cost.
     */
    @Override
    public void PutAddCost(double sum) {
        presenterMapsWaiting.UpdateOrderOpt(additionalOptions, sum);
    }

    /**
     * Result of the options dialog: sends the newly chosen ids with the order's current additional
     * cost, so changing options keeps a price raise already made.
     */
    @Override
    public void updListAddOpt(List<Integer> contata) {
        presenterMapsWaiting.UpdateOrderOpt(contata, orderInfo.getGetOrder().getData().getAdditionalCost());
    }

    /**
     * Expects exactly two listeners: index 0 for Yes and index 1 for No.
     */
    private void showMessageCancelOrder(DialogInterface.OnClickListener... listener) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_order))
                .setMessage(R.string.ask_cancel_content)
                .setPositiveButton(android.R.string.yes, listener[0])
                .setNegativeButton(android.R.string.no, listener[1])
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The layout observer is attached here and detached in onPause and onStop, so it exists
        // only while the activity is visible.
        new UIUtil().addViewTreeObserver(MapPendingOrder.this, mContainer);

        // doStart is called here and again in onResume, so a fresh start reaches the presenter
        // twice.
        presenterMapsWaiting.doStart(Order.getInstance());

        // The Yandex map view and MapKit need explicit start calls; the Google SupportMapFragment
        // follows the activity lifecycle by itself.
        if(Map_name.equals("YANDEX")
        ){
            mapview = findViewById(R.id.mapview);
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        }
        // If the order ended while this screen was not started, it leaves at once. Without driver
        // rating it clears the order and returns to address pick-up; with rating it opens
        // EvaluateActivity with the order id, read before cleanAll runs. The clear-task flags make
        // the new screen the only one in the back stack.
        if (TaxiService.getInstance().get_isOrderEnd()) {
            if(!getCurrentSettings().isUseDriverRate()){
                Order.getInstance().cleanAll();
                for (int i = 0; i<Order.getInstance().getRoad().size(); i++){
                    Order.getInstance().getRoad().get(0).setAddressNew(null);
                    Order.getInstance().setAddresses(null);
                }
                Intent intent = new Intent(getBaseContext(), MapAddressPickUp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            int id = Order.getInstance().getIdOrder();
            Intent intent = new Intent(getBaseContext(), EvaluateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("evaluate_order_id", id);
            startActivity(intent);
            Order.getInstance().cleanAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterMapsWaiting.doStart(Order.getInstance());
        TaxiService.getInstance().setCurrent_data_order("0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        new UIUtil().removeViewTreeObserver(MapPendingOrder.this, mContainer);

        // Mirrors onStart: the Google variant tells the presenter to stop, while the Yandex
        // variant stops only the map view and MapKit.
        if (!Map_name.equals("YANDEX")) {
            presenterMapsWaiting.doStop();
        }
        else {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new UIUtil().removeViewTreeObserver(MapPendingOrder.this, mContainer);
        presenterMapsWaiting.doPause();
        // Dismissing the progress dialog here keeps its window from staying attached while the
        // activity is in the background.
        if (mProgressDialog != null)  mProgressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases presenter resources and stops both timers, so no scheduled task keeps running
        // after the activity is gone.
        presenterMapsWaiting.doDestroy();
        if (timer != null) timer.cancel();
        TimeLooperFinish();
    }

    /**
     * Shows notification number index of a chain. Confirming records the event in preferences and
     * shows index+1, and accepting the last one removes the order and clears road-point addresses.
     * Type 1 uses a one-button dialog; other types use a dialog whose confirm acts only when its
     * check box is ticked and whose second button closes it, ending the chain without cancelling.
     * Example: with three notifications, doOrderRemove runs once, after the third.
     */
    public void CreateAlert2(final List<Event_AlertDialog> Event_alertDialog, final int index, final List<EventNotification> mEventNotification) {
        // first check the notification type
        if (mEventNotification.get(index).getTypeId() == 1) {
            final Event_AlertDialog event_alertDialogg = new Event_AlertDialog(MapPendingOrder.this, mEventNotification.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Event_alertDialog.get(index).close();
                    SharedPreferences.Editor editor;
                    String PERSISTANT_STORAGE_NAME = "PERSISTANT_STORAGE_NAME";
                    editor = getSharedPreferences(PERSISTANT_STORAGE_NAME, MODE_PRIVATE).edit();
                    // Preference keys pair the event id with its reusable flag and with its update
                    // time from Utility.getDate; CreateAlert14 writes the same keys.
                    String event_number = "event_" + mEventNotification.get(index).getId();
                    editor.putBoolean(event_number, mEventNotification.get(index).getReusable());
                    editor.apply();
                    editor.putLong("event_data" + mEventNotification.get(index).getId(), Utility.getDate(mEventNotification.get(index).getUpdatedAt()));
                    editor.apply();
                    if (index < Event_alertDialog.size() - 1) {
                        CreateAlert2(Event_alertDialog, index + 1, mEventNotification);
                    }
                    else {
                        presenterMapsWaiting.doOrderRemove(Order.getInstance().getIdOrder());
                        for (int i = 0; i<Order.getInstance().getRoad().size(); i++){
                            Order.getInstance().getRoad().get(i).setAddressNew(null);
                            Order.getInstance().setAddresses(null);
                        }
                    }
                    event_alertDialogg.close();
                }
            });
        }
        else {
            final Event_AlertDialog2 event_alertDialogg = new Event_AlertDialog2(MapPendingOrder.this, mEventNotification.get(index));
            event_alertDialogg.create();
            event_alertDialogg.getBut1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the box unticked, the tap is ignored and the dialog stays open.
                    if (event_alertDialogg.ifCheck()) {
                        SharedPreferences.Editor editor;
                        String PERSISTANT_STORAGE_NAME = "PERSISTANT_STORAGE_NAME";
                        editor = getSharedPreferences(PERSISTANT_STORAGE_NAME, MODE_PRIVATE).edit();
                        String event_number = "event_" + mEventNotification.get(index).getId();
                        editor.putBoolean(event_number, mEventNotification.get(index).getReusable());
                        editor.apply();
                        editor.putLong("event_data" + mEventNotification.get(index).getId(), Utility.getDate(mEventNotification.get(index).getUpdatedAt()));
                        editor.apply();
                        if (index < Event_alertDialog.size() - 1) CreateAlert2(Event_alertDialog, index + 1, mEventNotification);
                        else {
                            presenterMapsWaiting.doOrderRemove(Order.getInstance().getIdOrder());
                            for (int i = 0; i<Order.getInstance().getRoad().size(); i++){
                                Order.getInstance().getRoad().get(i).setAddressNew(null);
                                Order.getInstance().setAddresses(null);
                            }
                        }
                        event_alertDialogg.close();
                    }
                }
            });
            // Closing through the second button stops the chain, so the order is not removed.
            event_alertDialogg.getBut2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    event_alertDialogg.close();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map type picks the layout before ButterKnife binds, because the Yandex layout also
        // carries the mapview that the other layout lacks.
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        if (!Map_name.equals("YANDEX")) {
            setContentView(R.layout.activity_maps_waiting3);
        }
        else {
            setContentView(R.layout.activity_maps_waiting3_yandex);
            mapview = findViewById(R.id.mapview);
        }

        ButterKnife.bind(this);

        TaxiService.getInstance().setCurrent_data_order("_");
        // set color progress bar
        progressBar2.getIndeterminateDrawable().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
        // The detail container stays hidden until the first UpdateOrder with order data shows it.
        mContainer.setVisibility(View.GONE);
        // Clears the order-ended flag so the onStart check does not send the user away right after
        // this screen opens.
        TaxiService.getInstance().set_isOrderEnd(false);
        StatusObserver.loadService(this, StatusObserver.class);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);        // map will be loaded async
        // onMapReady is empty; the same fragment is passed to the presenter, which handles the
        // map.
        mapFragment.getMapAsync(this);

        // initView runs before the presenter exists. Its layout listener uses the presenter, but
        // it fires only on layout, which comes after onCreate returns.
        initView();
        TaxiService mCompnaies = new BaseHelper(getApplicationContext()).getCompanies(getCurrentIdTaxi());
        // Start point: the order's first road point, or the company location when no first point
        // exists or its coordinates are exactly 0,0.
        if (Order.getInstance() != null && Order.getInstance().isRoadExist(0)) {
            LatLng mLatLng = Order.getInstance().getRoad(0).getLatitudeLongitude();
            if ((mLatLng.latitude == 0 && mLatLng.longitude == 0)) {
                mLatLng = mCompnaies.getLatLng();
            }
            if (!Map_name.equals("YANDEX")) {
                presenterMapsWaiting = new PresenterMPO(this, this, mapFragment, mLatLng, this, main);
            }
            else{
                presenterMapsWaiting = new PresenterMPOYan(this, this, mapFragment, mLatLng, this,main);
                // The Yandex map view is also moved to zoom 15 with no rotation or tilt.
                mapview.getMap().move(
                        new CameraPosition(new Point(Order.getInstance().getRoad().get(0).getLatitude(), Order.getInstance().getRoad().get(0).getLongitude()), 15, 0, 0));
            }
        }
        else {
            if (!Map_name.equals("YANDEX")) {
                presenterMapsWaiting = new PresenterMPO(this, this, mapFragment, mCompnaies.getLatLng(), this, main);
            }else{
                presenterMapsWaiting = new PresenterMPOYan(this, this, mapFragment, mCompnaies.getLatLng(), this, main);
                mapview.getMap().move(
                        new CameraPosition(new Point(mCompnaies.getLatLng().latitude, mCompnaies.getLatLng().longitude), 15, 0, 0));
            }
        }

        // The price-raise row depends on the additional-cost settings. It is hidden when they are
        // missing or disabled; otherwise there is one button per configured amount, up to three.
        // Example: amounts [10, 20] hide the third button and label the first two; more than three
        // amounts show only the first three.
        if (TaxiService.getInstance().getSettings().getAdCos() != null) {
            if (!TaxiService.getInstance().getSettings().getAdCos().getUse())
                ch_price_layout.setVisibility(View.GONE);
            else {
                List<Double> buttons = new ArrayList<>();
                buttons.addAll(TaxiService.getInstance().getSettings().getAdCos().getButtons());
                switch (buttons.size()) {
                    case 3:
                        text5.setText(NumParseString(buttons.get(0)));
                        text10.setText(NumParseString(buttons.get(1)));
                        text20.setText(NumParseString(buttons.get(2)));
                        break;
                    case 2:
                        l_plus_20.setVisibility(View.GONE);
                        text5.setText(NumParseString(buttons.get(0)));
                        text10.setText(NumParseString(buttons.get(1)));
                        break;
                    case 1:
                        l_plus_10.setVisibility(View.GONE);
                        l_plus_20.setVisibility(View.GONE);
                        text5.setText(NumParseString(buttons.get(0)));
                        break;
                    case 0:
                        l_plus_5.setVisibility(View.GONE);
                        l_plus_10.setVisibility(View.GONE);
                        l_plus_20.setVisibility(View.GONE);
                        break;

                    default:
                        text5.setText(NumParseString(buttons.get(0)));
                        text10.setText(NumParseString(buttons.get(1)));
                        text20.setText(NumParseString(buttons.get(2)));
                }

                // Only the first button label auto-sizes its text.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(text5, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
        }
        else {
            ch_price_layout.setVisibility(View.GONE);
        }

        // orderInfo may still be null here; UpdateOrder later hands the adapter each new snapshot
        // and refreshes it.
        pendingAdressAdapter = new PendingAdressAdapter(this, orderInfo, dashed_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adresslsit.setLayoutManager(layoutManager);
        adresslsit.setAdapter(pendingAdressAdapter);


        // Route distance is divided by 1000 and shown in km with at most two decimals. Replacing
        // the comma keeps a dot in locales that use a comma separator. Example: 1500 gives "1.5
        // km" and 5000 gives "5 km".
        if (orderInfo != null && orderInfo.getGetOrder() != null && orderInfo.getGetOrder().getData() != null && orderInfo.getGetOrder().getData().getRoute() != null && orderInfo.getGetOrder().getData().getRoute().getDistance() != null) {
            Double d = orderInfo.getGetOrder().getData().getRoute().getDistance();
            d = d/1000;

            String km_text = new DecimalFormat("##.##").format(d).replace(",", ".");
            textView28.setText(UpFirstSymbol(getString(R.string.route)) + " " + km_text + " km");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the Order singleton as a Parcelable under "our_order_is".
        outState.putParcelable("our_order_is", Order.getInstance());
    }

    public void initView() {
        // Created once and reused for every cancellation; touching outside it does not close it.
        mProgressDialog = new ProgressDialog(MapPendingOrder.this,R.style.DialogStyle);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources()
                .getString(R.string.cancel_order));
        bonus_price.setTextColor(TaxiService.getInstance().getBrandColor());
        textView18.setTextColor(TaxiService.getInstance().getBrandColor());

        // A multiply filter keeps each background's shape and shades it with the brand color.
        l_plus_text.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
        l_plus_5.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
        l_plus_10.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
        l_plus_20.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);

        l_ring.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);

        // The activity's onTouch makes the panel draggable.
        main.setOnTouchListener(this);

        // On every layout change, records main's screen position and tells the presenter the
        // height left above the list. list_heigth is 0 until the list has been measured after an
        // order update.
        main.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            main.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            presenterMapsWaiting.height_mainlayout(main.getHeight() - list_heigth);
        });
        listlinear = findViewById(R.id.listlinear);
    }

    /**
     * Flips the photo view every 4 seconds, starting at once. The Timer thread posts each flip to
     * the UI thread, because views may only be changed there. Each call makes a new timer, so
     * callers cancel the old one first.
     */
    private void setFlippable() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> img_drver_car.flipTheView(true));
            }
        }, 0, 4 * 1000);
    }

    @Override
    public void onChangeState(OrderStatus status) {
        Intent intent;
        switch (status) {
            case ORDER_CANCELED:
                // Cancellation dismisses the progress dialog, clears the comment, extra tariff
                // options and the rest of the order, requests a map update and returns to address
                // pick-up. CLEAR_TOP with SINGLE_TOP reuses an existing pick-up screen, and finish
                // closes this one.
                if (mProgressDialog != null) mProgressDialog.dismiss();
                TaxiService.getInstance().setUpdateMap(true);
                Order.getInstance().setComment("");
                Order.getInstance().getTariffAdditional().clear();
                Order.getInstance().cleanAll();

                intent = new Intent(this, MapAddressPickUp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case ORDER_COMPLETE:
                // Completion shows type 14 notifications first, and CreateAlert14 navigates after
                // the last one. Otherwise it navigates here, to address pick-up when driver rating
                // is off or to EvaluateActivity when it is on.
                if (TaxiService.getInstance().getES(14, this).size() != 0) {
                    List<EventNotification> mEventNotification = TaxiService.getInstance().getES(14, this);
                    List<Event_AlertDialog> Event_alertDialog = new ArrayList<>();
                    for (int i = 0; i < mEventNotification.size(); i++) {
                        EventNotification mEN = mEventNotification.get(i);
                        Event_AlertDialog event_alertDialog = new Event_AlertDialog(MapPendingOrder.this, mEN);
                        Event_alertDialog.add(event_alertDialog);
                    }
                    CreateAlert14(Event_alertDialog, 0, mEventNotification);
                    TaxiService.getInstance().setIsstart(false);
                    nice_trip = false;
                }
                else{
                    if(!getCurrentSettings().isUseDriverRate()){
                        Order.getInstance().cleanAll();
                        for (int i = 0; i<Order.getInstance().getRoad().size(); i++){
                            Order.getInstance().getRoad().get(i).setAddressNew(null);
                            Order.getInstance().setAddresses(null);
                        }
                        intent = new Intent(getBaseContext(), MapAddressPickUp.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Leaves the switch so the rating branch below is skipped.
                        break;
                    }
                    // The order id is read before cleanAll, which runs only after the rating
                    // screen has been started.
                    int ex = Order.getInstance().getIdOrder();
                    intent = new Intent(getBaseContext(), EvaluateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("evaluate_order_id", ex);
                    startActivity(intent);
                    Order.getInstance().cleanAll();
                }
                break;
        }
    }

    /**
     * Sleeps 200 ms on a new thread, then posts to the UI thread an animation to the position
     * matching ishide. While ishide is false the panel is shown (translation 0, list opaque);
     * while it is true the panel is hidden (translation list_heigth, list transparent).
     * UpdateOrder calls this after each refresh.
     */
    public void UpdateView(final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                MapPendingOrder.this.runOnUiThread(() -> {
                    if(!ishide) {
                        v.animate()
                                .translationY(0)
                                .setDuration(main_animt_time)
                                .start();

                        listlinear.animate()
                                .setDuration(main_animt_time)
                                .alpha(1.f).start();

                        ishide = false;

                        // The Google map's watermark is found by tag, and its parent is moved by
                        // the same amount as the panel.
                        ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                        if(googleLogo != null) {
                            googleLogo.animate()
                                    .translationY(0)
                                    .setDuration(main_animt_time)
                                    .start();
                        }
                    }
                    else {
                        v.animate()
                                .translationY(list_heigth)
                                .setDuration(main_animt_time)
                                .start();
                        listlinear.animate()
                                .setDuration(main_animt_time)
                                .alpha(0.f).start();

                        ishide = true;

                        ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                        if(googleLogo != null) {
                            googleLogo.animate()
                                    .translationY(list_heigth)
                                    .setDuration(main_animt_time)
                                    .start();
                        }

                    }
                });
            }
        }).start();
    }

    float deltaX=0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch-down stores the offset between the panel top and the finger's screen Y.
                // deltaX, despite its name, holds vertical travel and is reset here.
                deltaX = 0;
                dY = view.getY() - event.getRawY();
                y1 = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // New top = finger screen Y plus the stored offset, applied only between 0 and
                // list_heigth. Example: panel top 0 and finger down at 800 give dY -800; moving to
                // 900 sets the top to 100, and with list_heigth 300 the list alpha becomes 1 -
                // 100/300, about 0.67.
                acumulate = dY + event.getRawY() ;
                y2 = event.getY();
                deltaX = y2 - y1;

                if(acumulate>0 && event.getRawY() + dY<list_heigth) {
                    view.animate()
                            .y(event.getRawY() + dY)
                            .setDuration(00)
                            .start();

                    // Any exception while moving the watermark is ignored so the drag itself
                    // continues.
                    try {
                        ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                        if (googleLogo != null) {
                            googleLogo.animate()
                                    .y(event.getRawY() + dY)
                                    .setDuration(00)
                                    .start();
                        }
                    }catch (Exception e){}

                    listlinear.setAlpha(1f - view.getY() / (float) list_heigth);
                }


                break;

            // Release snaps by direction: upward travel shows the panel, downward travel hides it,
            // and a tap with no travel leaves it where it is.
            case MotionEvent.ACTION_UP:
                view.getLocationOnScreen(location);
                if (deltaX < 0) {
                    view.animate()
                            .translationY(0)
                            .setDuration(main_animt_time)
                            .start();
                    listlinear.animate()
                            .setDuration(main_animt_time)
                            .alpha(1.f).start();

                    ishide = false;

                    ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                    if(googleLogo != null) {
                        googleLogo.animate()
                                .translationY(0)
                                .setDuration(main_animt_time)
                                .start();
                    }
                }
                else if(deltaX != 0) {
                    view.animate()
                            .translationY(list_heigth)
                            .setDuration(main_animt_time)
                            .start();
                    listlinear.animate()
                            .setDuration(main_animt_time)
                            .alpha(0.f).start();

                    ishide = true;

                    ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                    if(googleLogo != null) {
                        googleLogo.animate()
                                .translationY(list_heigth)
                                .setDuration(main_animt_time)
                                .start();
                    }
                }
                break;
            default:
                // Handled actions return true so the view keeps receiving the gesture's move and
                // up events; other actions return false.
                return false;
        }
        return true;
    }

    /**
     * Sets visibility and alpha at once, with no animation despite the name.
     */
    public void Animate_to_Gone(final View v) {
        v.setVisibility(View.GONE);
        v.setAlpha(0);
    }

    public void Animate_to_Visible(View v) {
        v.setVisibility(View.VISIBLE);

        v.setAlpha(1);
    }

    /**
     * isstarted is reset by each UpdateOrder so the list layout listener does its redraw once per
     * update. isActstarted stays true after the first instant hide, so later updates keep the
     * panel where the user left it.
     */
    boolean isstarted = false;
    boolean isActstarted = false;
    long cur_h = 0;

    /**
     * Buffer for getLocationOnScreen. x and y start at 0 from the array defaults and are refreshed
     * by the layout listener in initView.
     */
    int[] location = new int[2];
    int x = location[0];
    int y = location[1];

    /**
     * Measured height of listlinear, which is how far main slides down to hide the list; 0 before
     * the first measurement.
     */
    int list_heigth = 0;
    /**
     * Kept so the next UpdateOrder can remove the old listener before adding a new one.
     */
    View.OnLayoutChangeListener listLayout;
    /**
     * Whether a car photo and a driver photo are expected. Both true starts the flip timer. A
     * failed load sets its flag to false, but loading is asynchronous, so this can happen after
     * the flip decision.
     */
    boolean isVisCar = false;
    boolean isVisDriver = false;
    /**
     * Panel hidden state, starting as hidden. Drags and anLen change it, and UpdateView reads it
     * to re-apply the position.
     */
    boolean ishide = true;

    @Override
    public void UpdateOrder(OrderInfo mo) {
        orderInfo = mo;
        // The status "arrived" loads the free wait time and starts the countdown. Later updates
        // refresh wait_time, and the already scheduled task keeps counting from the new value.
        if (mo != null) {
            if (orderInfo.getGetOrder().getData().getStatus().equals("arrived")) {
                wait_time = orderInfo.getGetOrder().getData().getFreeWaitTime();
                UpdateFreeWait();
            }
        }
        else {
            // Without order data, shows the configured free wait minutes as mm:00 on the UI thread
            // and returns before any order field is read. Example: 5 gives "05:00", 15 gives
            // "15:00", and 0 or less gives "00:00".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(TaxiService.getInstance().getSettings().getFreewaitTime() > 0) {
                        if(TaxiService.getInstance().getSettings().getFreewaitTime() > 10) {
                            text_tariff.setText(getString(R.string.free_wait_time) + " " + TaxiService.getInstance().getSettings().getFreewaitTime() + ":00");
                        } else {
                            text_tariff.setText(getString(R.string.free_wait_time) + " " + 0 + TaxiService.getInstance().getSettings().getFreewaitTime() + ":00");
                        }
                    } else {
                        text_tariff.setText(getString(R.string.free_wait_time) + " " + "00:00");
                    }
                }
            });
            return;
        }


        mContainer.setVisibility(View.VISIBLE);

        String cashless = UpFirstSymbol(getString(R.string.cashless_payment));
        String debit_card = UpFirstSymbol(getString(R.string.debit_cards));
        String cash = UpFirstSymbol(getString(R.string.cash_2));

        // Payment types other than cashless, card and cash leave the previous text unchanged.
        switch (orderInfo.getGetOrder().getData().getPaymentType()) {
            case "cashless":
                pay_type.setText(UpFirstSymbol(cashless));
                break;
            case "card":
                pay_type.setText(UpFirstSymbol(debit_card));
                break;
            case "cash":
                pay_type.setText(UpFirstSymbol(cash));
        }

        // A zero bonus hides the bonus row. Otherwise the bonus is shown after a minus sign with
        // any plus removed, and the payment text is rebuilt as HTML by HTMLParseTypePay.
        double bonus_b = orderInfo.getGetOrder().getData().getBonus();
        if (bonus_b == 0.0) {
            bonus_price.setVisibility(View.GONE);
            textView18.setVisibility(View.GONE);
        } else {
            bonus_price.setText("-" + NumParseString(orderInfo.getGetOrder().getData().getBonus()).replace("+", ""));
            pay_type.setText(Html.fromHtml(HTMLParseTypePay(pay_type.getText().toString(), this)));
        }

        price.setText(NumParseString(orderInfo.getGetOrder().getData().getCost()).replace("+", ""));
        curency.setText(TaxiService.getInstance().getCurrency());

        pendingAdressAdapter.setOrderInfo(orderInfo);
        pendingAdressAdapter.notifyDataSetChanged();

        if (orderInfo != null && orderInfo.getGetOrder() != null && orderInfo.getGetOrder().getData() != null && orderInfo.getGetOrder().getData().getRoute() != null && orderInfo.getGetOrder().getData().getRoute().getDistance() != null) {
            Double d = orderInfo.getGetOrder().getData().getRoute().getDistance();
            d = d/1000;
            String km_text = new DecimalFormat("##.##").format(d).replace(",", ".");
            textView28.setText(UpFirstSymbol(getString(R.string.route)) + " " + km_text + " km");
        }

        // Reset so the listener added below does its one-time work on the next layout.
        isstarted = false;
        listlinear.removeOnLayoutChangeListener(listLayout); // one listener, not one more each update
        // On each layout, reports the map height above the list. On the first call after this
        // update it does four things: it hides the panel instantly (first update only), maps the
        // status string to an OrderStatus (unknown strings give null), calls drawRoad with 100 and
        // main height + 100 - list height, and applies anLen. Example: main 1600 and list 400 give
        // 1300.
        listlinear.addOnLayoutChangeListener(listLayout = (view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            list_heigth = listlinear.getHeight();
            presenterMapsWaiting.height_mainlayout(main.getHeight() - list_heigth);

            if(!isstarted) {
                    if(!isActstarted) {
                                main.animate()
                                        .translationY(list_heigth)
                                        .setDuration(0)
                                        .start();
                                ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
                                if (googleLogo != null) {
                                    googleLogo.animate()
                                            .translationY(list_heigth)
                                            .setDuration(0)
                                            .start();
                                }

                        isActstarted = true;
                    }
                isstarted = true;

                OrderStatus orderStatus = null;
                if(orderInfo.getGetOrder().getData().getStatus().equals("new")) orderStatus = OrderStatus.CAR_SEARCH;
                if(orderInfo.getGetOrder().getData().getStatus().equals("confirmed")) orderStatus = OrderStatus.CAR_CONFIRMED;
                if(orderInfo.getGetOrder().getData().getStatus().equals("arrived")) orderStatus = OrderStatus.CAR_ON_PLACE;
                if(orderInfo.getGetOrder().getData().getStatus().equals("active")) orderStatus = OrderStatus.PASSENGER_IN_CAR;

                presenterMapsWaiting.drawRoad(100,
                        main.getHeight() + 100 - list_heigth, orderStatus);
                anLen(main);
                main.setVisibility(View.VISIBLE);
            }
        });

        // The tariff name is found by comparing each tariff's car type with the order's tariff as
        // a string; the last match wins, and no match leaves it empty.
        String tariff = "";
        for (int i = 0; i<getCurrentTariffs().getTariffList().size(); i++){
            if (getCurrentTariffs().getTariffList().get(i).getCarType().equals(String.valueOf(orderInfo.getGetOrder().getData().getTariff()))){
                tariff = getCurrentTariffs().getTariffList().get(i).getName();
            }
        }
        // Car photo loads through Glide with a circular crop and a placeholder. A blank or literal
        // "null" photo path or plate hides that part. The model line joins color, model and tariff
        // name.
        if(orderInfo.getGetOrder().getData().getCar()!=null){
            if(orderInfo.getGetOrder().getData().getCar().getImg()!=null){
                if (orderInfo.getGetOrder().getData().getCar().getImg().trim().equals("null") ||
                        orderInfo.getGetOrder().getData().getCar().getImg().trim().equals("")) isVisCar=false;
                else {
                    isVisCar = true;
                    Glide.with(MapPendingOrder.this)
                            .load(TaxiService.getInstance().getUrlString(orderInfo.getGetOrder().getData().getCar().getImg()))
                            .apply(new RequestOptions().placeholder(R.drawable.ic_smile))
                            .circleCrop()
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    isVisCar = false;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(driver_car);
                }
            }
            else
                isVisCar =false;

            if(orderInfo.getGetOrder().getData().getCar().getPlateNumber()!=null){
                if(orderInfo.getGetOrder().getData().getCar().getPlateNumber().trim().equals("") ||
                        orderInfo.getGetOrder().getData().getCar().getPlateNumber().trim().equals("null")) car_number.setVisibility(View.GONE);
                else car_number.setText(orderInfo.getGetOrder().getData().getCar().getPlateNumber());
            }
            else
                car_number.setVisibility(View.GONE);

            if(orderInfo.getGetOrder().getData().getCar().getModel()!=null){
                if(orderInfo.getGetOrder().getData().getCar().getModel().trim().equals("")) car_type_tariff.setVisibility(View.GONE);
                else{
                    car_type_tariff.setText(orderInfo.getGetOrder().getData().getCar().getColor() +  " " + orderInfo.getGetOrder().getData().getCar().getModel() + " · " + tariff);
                }
            }
            else
                car_type_tariff.setVisibility(View.GONE);
        }

        // Driver details follow the car rules: a blank or "null" photo path means no photo, and a
        // blank trip count hides the trips text.
        if(orderInfo.getGetOrder().getData().getDriver()!=null){
            if(orderInfo.getGetOrder().getData().getDriver().getImg()!=null){
                if (orderInfo.getGetOrder().getData().getDriver().getImg().trim().equals("null") ||
                        orderInfo.getGetOrder().getData().getDriver().getImg().trim().equals("")) isVisDriver=false;
                else {
                    isVisDriver = true;

                    Glide.with(MapPendingOrder.this)
                            .load(TaxiService.getInstance().getUrlString(orderInfo.getGetOrder().getData().getDriver().getImg()))
                            .apply(new RequestOptions().placeholder(R.drawable.ic_smile))
                            .circleCrop()
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    isVisDriver = false;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(driver_img);
                }
            }
            else
                isVisDriver =false;
            namedriver.setText(orderInfo.getGetOrder().getData().getDriver().getFullName());
            if(orderInfo.getGetOrder().getData().getDriver().getTrips()!=null){
                if(orderInfo.getGetOrder().getData().getDriver().getTrips().trim().equals("")) tripstext.setVisibility(View.GONE);
                else tripstext.setText(orderInfo.getGetOrder().getData().getDriver().getTrips());
            }
            else
                tripstext.setVisibility(View.GONE);

            if(String.valueOf(orderInfo.getGetOrder().getData().getDriver().getRating())!=null){
                if(String.valueOf(orderInfo.getGetOrder().getData().getDriver().getRating()).trim().equals("")) {
                    star_text.setVisibility(View.GONE);
                    imageView22.setVisibility(View.GONE);
                }
                else star_text.setText(orderInfo.getGetOrder().getData().getDriver().getRating()+"");
            }
            else {
                star_text.setVisibility(View.GONE);
                imageView22.setVisibility(View.GONE);
            }
        }

        if(orderInfo!=null){
            //инициализация кнопок
            l_plus_5.setEnabled(true);
            l_plus_5.setClickable(true);
            l_plus_10.setEnabled(true);
            l_plus_10.setClickable(true);
            l_plus_20.setEnabled(true);
            l_plus_20.setClickable(true);
            l_plus_20.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
            l_plus_10.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
            l_plus_5.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);

            for (int i = 0; i<TaxiService.getInstance().getSettings().getAdCos().getButtons().size(); i++){
                if(TaxiService.getInstance().getSettings().getAdCos().getButtons().get(i).equals(mo.getGetOrder().getData().getAdditionalCost())){
                    if(i==0){
                        l_plus_5.setEnabled(false);
                        l_plus_5.setClickable(false);
                        l_plus_5.getBackground().setColorFilter(Color.parseColor("#5C5C5C"), PorterDuff.Mode.MULTIPLY);
                    }
                    if(i==1){
                        l_plus_10.setEnabled(false);
                        l_plus_10.setClickable(false);
                        l_plus_10.getBackground().setColorFilter(Color.parseColor("#5C5C5C"), PorterDuff.Mode.MULTIPLY);
                    }
                    if(i==2){
                        l_plus_20.setEnabled(false);
                        l_plus_20.setClickable(false);
                        l_plus_20.getBackground().setColorFilter(Color.parseColor("#5C5C5C"), PorterDuff.Mode.MULTIPLY);
                    }
                }
            }

            if (additionalOptions!=null) additionalOptions.clear();
            // Option ids come from the new order and become names by matching ids in the current
            // tariffs' additional list; ids with no match add no name.
            additionalOptions = orderInfo.getGetOrder().getData().getAdditionalOptions();
            additional.clear();

            for (int i = 0; i<additionalOptions.size(); i++){
                for (int j =0; j<getCurrentTariffs().getAdditionalList().size(); j++){
                    if(additionalOptions.get(i) == getCurrentTariffs().getAdditionalList().get(j).getId())
                        additional.add(getCurrentTariffs().getAdditionalList().get(j).getName());
                }
            }

            // For statuses other than "new", the extra section is hidden when no names were found.
            // For "new", the chip row also gets the change-options chip.
            if(!orderInfo.getGetOrder().getData().getStatus().equals("new")){
                if(additional.size()==0){
                    extra_layout.setVisibility(View.GONE);
                    extra_line.setVisibility(View.GONE);
                }
                else {
                    extra_layout.setVisibility(View.VISIBLE);
                    extra_line.setVisibility(View.VISIBLE);
                }
            }

            if(orderInfo.getGetOrder().getData().getStatus().equals("new")) addToFlexBox(additional, true);
            else addToFlexBox(additional, false);
        }

        // Re-applies the panel position, unlocks the price controls, then starts or adjusts the
        // photo flipping.
        UpdateView(main);
        InitBut(true);

        // Both photos: a 1 s flip every 4 s, cancelling the earlier timer first. Car photo only:
        // flips once when the front side is showing.
        if(isVisDriver && isVisCar){
            if (timer != null) timer.cancel();
            img_drver_car.setFlipDuration(1000);
            setFlippable();
        }
        else{
            if(isVisCar && img_drver_car.isFrontSide()) {
                img_drver_car.flipTheView(true);
            }
        }
    }

    @Override
    public void showSearchingCar(int status) {
        // Arranges the panel by status code. 0 shows the tariff, the price-raise row and the
        // search start time; 2 shows the driver and arrival time; 3 shows the arrived text; 5
        // hides cancel and call. Other codes change nothing. Codes 0, 2 and 5 stop the waiting
        // countdown, while 3 leaves it running.
        switch (status) {
            case 0:
                TimeLooperFinish();
                cancel.setVisibility(View.VISIBLE);
                // The price-raise row appears only in code 0, and only when additional cost is
                // enabled.
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())ch_price_layout.setVisibility(View.VISIBLE);
                cancel_line.setVisibility(View.VISIBLE);

                Animate_to_Gone(driver_layout);

                Animate_to_Visible(text_tariff);
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())Animate_to_Visible(ch_price_layout);
                text_tariff.setVisibility(View.VISIBLE);
                text_tariff.setAlpha(1);
                text_tariff.setText("");

                // Same tariff lookup as in UpdateOrder: the last match wins.
                if (orderInfo != null){
                    for (int i = 0; i<getCurrentTariffs().getTariffList().size(); i++){
                        if (getCurrentTariffs().getTariffList().get(i).getCarType().equals(String.valueOf(orderInfo.getGetOrder().getData().getTariff()))){
                            text_tariff.setText(getCurrentTariffs().getTariffList().get(i).getName());
                        }
                    }
                }

                status_image.setBackground(null);
                status_image.setBackgroundResource(R.drawable.ic_car_find_search);

                l_ring.setVisibility(View.VISIBLE);

                extra_layout.setVisibility(View.VISIBLE);
                extra_line.setVisibility(View.VISIBLE);

                // The creation time is parsed with its numeric zone offset and shown as HH:mm in
                // the device's default zone. A pre-order time, when present, replaces that text. A
                // parse failure hides the line.
                if (orderInfo != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.UK);
                    Date date;
                    try {
                        date = simpleDateFormat.parse(orderInfo.getGetOrder().getData().getCreatedAt());
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        String get_time = formatter.format(date);
                        text_searching_start.setText(getString(R.string.search_start) + " " + get_time);
                        if (orderInfo.getGetOrder().getData().getAdvancedAt() != null) {
                            String preorder = getString(R.string.car_at) + " " + dats(orderInfo.getGetOrder().getData().getAdvancedAt());
                            text_searching_start.setText(preorder);
                        }
                    } catch (ParseException e) {
                        text_searching_start.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                break;

            case 2:
                TimeLooperFinish();
                cancel.setVisibility(View.VISIBLE);
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())ch_price_layout.setVisibility(View.GONE);
                l_ring.setVisibility(View.VISIBLE);
                cancel_line.setVisibility(View.VISIBLE);

                text_searching_start.setText(" ");
                Animate_to_Visible(driver_layout);
                Animate_to_Gone(text_tariff);
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())Animate_to_Gone(ch_price_layout);
                text_tariff.setText("");
                text_tariff.setVisibility(View.GONE);

                status_image.setBackground(null);
                status_image.setBackgroundResource(R.drawable.ic_car_in_road_icon);

                // The arrival line needs the driver's name and reads name, the "will be at" text,
                // then HH:mm from the arrival timestamp.
                if (orderInfo !=null && orderInfo.getGetOrder() != null && orderInfo.getGetOrder().getData() != null && orderInfo.getGetOrder().getData().getDriver() != null && orderInfo.getGetOrder().getData().getDriver().getFullName() != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.UK);
                    Date date;
                    try {
                        date = simpleDateFormat.parse(orderInfo.getGetOrder().getData().getArrivalAt());
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        String arrival = formatter.format(date);
                        text_searching_start.setText(orderInfo.getGetOrder().getData().getDriver().getFullName() + " " + getString(R.string.will_be_at) + " " + arrival);
                    } catch (ParseException e) {
                        text_searching_start.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                // Type 11 notifications appear once per activity through car_is_assigned; codes 3
                // and 5 use the same pattern with type 12 and car_arrived, and type 13 and
                // nice_trip.
                if (TaxiService.getInstance().getES(11, this).size() != 0 && car_is_assigned) {
                    List<EventNotification> mEventNotification = TaxiService.getInstance().getES(11, this);
                    List<Event_AlertDialog> Event_alertDialog = new ArrayList<>();
                    for (int i = 0; i < mEventNotification.size(); i++) {
                        EventNotification mEN = mEventNotification.get(i);
                        Event_AlertDialog event_alertDialog = new Event_AlertDialog(MapPendingOrder.this, mEN);
                        Event_alertDialog.add(event_alertDialog);
                    }
                    CreateAlert1(Event_alertDialog, 0, mEventNotification);
                    TaxiService.getInstance().setIsstart(false);
                    car_is_assigned = false;
                }
                break;

            case 3:
                cancel.setVisibility(View.VISIBLE);
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())ch_price_layout.setVisibility(View.GONE);
                l_ring.setVisibility(View.VISIBLE);
                cancel_line.setVisibility(View.VISIBLE);

                status_image.setBackground(null);
                status_image.setBackgroundResource(R.drawable.ic_wait_status_icon);

                // text_tariff is shown again because it carries the free or paid waiting countdown
                // during code 3.
                text_searching_start.setText(getString(R.string.car_has_arrived));
                text_tariff.setAlpha(1);
                text_tariff.setVisibility(View.VISIBLE);

                if (TaxiService.getInstance().getES(12, this).size() != 0 && car_arrived) {
                    List<EventNotification> mEventNotification = TaxiService.getInstance().getES(12, this);
                    List<Event_AlertDialog> Event_alertDialog = new ArrayList<>();
                    for (int i = 0; i < mEventNotification.size(); i++) {
                        EventNotification mEN = mEventNotification.get(i);
                        Event_AlertDialog event_alertDialog = new Event_AlertDialog(MapPendingOrder.this, mEN);
                        Event_alertDialog.add(event_alertDialog);
                    }
                    CreateAlert1(Event_alertDialog, 0, mEventNotification);
                    TaxiService.getInstance().setIsstart(false);
                    car_arrived = false;
                }

                break;
            // Code 5 removes cancel, the call ring and the price row, so none of them can be used
            // during the trip.
            case 5:
                TimeLooperFinish();
                cancel.setVisibility(View.GONE);
                text_tariff.setText("");
                text_tariff.setVisibility(View.GONE);
                if(TaxiService.getInstance().getSettings().getAdCos().getUse())ch_price_layout.setVisibility(View.GONE);
                l_ring.setVisibility(View.GONE);
                cancel_line.setVisibility(View.GONE);

                status_image.setBackground(null);
                status_image.setBackgroundResource(R.drawable.ic_icon_baloon);

                text_searching_start.setText(getString(R.string.nice_trip));

                if (TaxiService.getInstance().getES(13, this).size() != 0 && nice_trip) {
                    List<EventNotification> mEventNotification = TaxiService.getInstance().getES(13, this);
                    List<Event_AlertDialog> Event_alertDialog = new ArrayList<>();
                    for (int i = 0; i < mEventNotification.size(); i++) {
                        EventNotification mEN = mEventNotification.get(i);
                        Event_AlertDialog event_alertDialog = new Event_AlertDialog(MapPendingOrder.this, mEN);
                        Event_alertDialog.add(event_alertDialog);
                    }
                    CreateAlert1(Event_alertDialog, 0, mEventNotification);
                    TaxiService.getInstance().setIsstart(false);
                    nice_trip = false;
                }
                break;
        }
    }

    /**
     * Stops the countdown scheduler if it exists. The field stays set, so UpdateFreeWait will not
     * create a new one afterward.
     */
    public void TimeLooperFinish(){
        if (waitTimeLooper != null && !waitTimeLooper.isShutdown())
            waitTimeLooper.shutdown();
    }

    /**
     * Requests phone-call permission. When it is granted, offers the service phones plus the
     * driver's phone, which is added only when settings allow it and it is not blank. Denial does
     * nothing. Reads orderInfo without a null check.
     */
    private void getWhenWantToCall() {
        final TaxiServiceInfo info = getCurrentInfo();
        getQueryPermission(PERMISSION_PHONE_CALL).getCheckPermission(this, new PermissionApplication.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                String driverPhone = "";
                if (
                        orderInfo.getGetOrder().getData().getDriver() != null &&
                                getCurrentSettings().isShowDriverPhone() &&
                                orderInfo.getGetOrder().getData().getDriver().getPhone() != null &&
                                !orderInfo.getGetOrder().getData().getDriver().getPhone().trim().equals("")
                )
                    driverPhone = orderInfo.getGetOrder().getData().getDriver().getPhone();
                new CustomViewHelper(MapPendingOrder.this).getCallTo(info.getPhones(), driverPhone);
            }

            @Override
            public void onPermissionDenied(String[] permission) {

            }

        });
    }

    /**
     * Completion counterpart of CreateAlert2: each confirmation records the event in preferences
     * and shows the next one. After the last, it opens address pick-up when driver rating is off,
     * or EvaluateActivity with the order id when it is on.
     */
    public void CreateAlert14(final List<Event_AlertDialog> Event_alertDialog, final int index, final List<EventNotification> mEventNotification) {
        Event_alertDialog.get(index).create();
        Event_alertDialog.get(index).getBut1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event_alertDialog.get(index).close();
                SharedPreferences.Editor editor;
                String PERSISTANT_STORAGE_NAME = "PERSISTANT_STORAGE_NAME";
                editor = getSharedPreferences(PERSISTANT_STORAGE_NAME, MODE_PRIVATE).edit();
                String event_number = "event_" + mEventNotification.get(index).getId();
                editor.putBoolean(event_number, mEventNotification.get(index).getReusable());
                editor.apply();
                editor.putLong("event_data" + mEventNotification.get(index).getId(), Utility.getDate(mEventNotification.get(index).getUpdatedAt()));
                editor.apply();
                Event_alertDialog.get(index).close();

                Intent intent;
                if (index < Event_alertDialog.size() - 1) {
                    CreateAlert14(Event_alertDialog, index + 1, mEventNotification);
                }

                else {
                    if(!getCurrentSettings().isUseDriverRate()){
                        Order.getInstance().cleanAll();
                        for (int i = 1; i<Order.getInstance().getRoad().size(); i++){
                            Order.getInstance().getRoad().get(i).setAddressNew(null);
                            Order.getInstance().setAddresses(null);
                        }
                        intent = new Intent(getBaseContext(), MapAddressPickUp.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    }
                    int ex = Order.getInstance().getIdOrder();
                    intent = new Intent(getBaseContext(), EvaluateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("evaluate_order_id", ex);
                    startActivity(intent);

                    Order.getInstance().cleanAll();
                }
            }
        });
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    /**
     * Left empty; the presenter that received the fragment sets up the map.
     */
    @Override
    public void onMapReady(GoogleMap map) {
    }

    @Override
    public void doUpdateTaxiCarInfo(String mark, String model, String g_regnum, String color, String tripsCount, String rating, String img, String fullName) {

    }

    /**
     * Yandex map view, assigned only when Map_name is "YANDEX" and used only in those branches.
     */
    MapView mapview;

    // drawer start- end
    public void anLen(View viewed){
        // Snaps the view using the last drag direction: upward shows, downward hides, and with no
        // drag yet it keeps the instant position set by the layout listener.
        if(deltaX < 0){
            viewed.animate()
                    .translationY(0)
                    .setDuration(main_animt_time)
                    .start();

            listlinear.animate()
                    .setDuration(main_animt_time)
                    .alpha(1.f).start();

            ishide = false;

            ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
            if(googleLogo != null) {
                googleLogo.animate()
                        .translationY(0)
                        .setDuration(main_animt_time)
                        .start();
            }
        }
        else if(deltaX != 0 ){
            viewed.animate()
                    .translationY(list_heigth)
                    .setDuration(main_animt_time)
                    .start();

            listlinear.animate()
                    .setDuration(main_animt_time)
                    .alpha(0.f).start();

            ishide = true;

            ViewGroup googleLogo = (ViewGroup) (findViewById(R.id.map)).findViewWithTag("GoogleWatermark").getParent();
            if(googleLogo != null) {
                googleLogo.animate()
                        .translationY(list_heigth)
                        .setDuration(main_animt_time)
                        .start();
            }

        }
    }

    /**
     * Swaps between the pressed and normal balloon backgrounds and applies the brand tint to each
     * new background.
     */
    public void Press_Unpress(View press, MotionEvent event){
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                press.setBackgroundResource(R.drawable.baloon_pressed);
                press.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                press.setBackgroundResource(R.drawable.baloon);
                press.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    /**
     * Rebuilds the chip row from scratch on each call: one gray chip per option name, plus, when
     * if_add is true, a brand-colored chip that opens the options dialog on release.
     */
    public void addToFlexBox(ArrayList<String> options, boolean if_add){
        flexboxLayout.removeAllViews();

        for (int i = 0; i<options.size(); i++){
            TextView textView = new TextView(this);
            textView.setText(options.get(i));
            setTextSetting(textView);
            textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.baloon10, null));
            textView.getBackground().setColorFilter(Color.parseColor("#5C5C5C"), PorterDuff.Mode.MULTIPLY);
            flexboxLayout.addView(textView);
        }

        if(if_add) {
            clicker = new TextView(this);
            clicker.setText(getString(R.string.ch_ext_options));
            setTextSetting(clicker);

            clicker.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.baloon10, null));
            clicker.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);

            clicker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundResource(R.drawable.baloon10_pressed);
                            v.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundResource(R.drawable.baloon10);
                            v.getBackground().setColorFilter(TaxiService.getInstance().getBrandColor(), PorterDuff.Mode.MULTIPLY);
                            Add_Options_Dialog();
                            break;
                    }

                    // Consuming every event keeps the touch from reaching the parent views, such
                    // as the draggable panel.
                    return true;
                }
            });

            flexboxLayout.addView(clicker);
        }
    }

    public void setTextSetting(TextView view){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int W = spToPx(1, this);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setLines(1);
        view.setTypeface(ResourcesCompat.getFont(this, R.font.sf_pro_text_medium));

        layoutParams.setMargins( 0,W*9,W*10,0);
        view.setPadding(W*20,W*2,W*20,W*4);

        view.setLayoutParams(layoutParams);
    }

    /**
     * Uses the DIP unit, so the argument is treated as dp; the result is truncated to int.
     * Example: 1 at density 1.5 gives 1.
     */
    public  static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp,context.getResources().getDisplayMetrics());
    }

    /**
     * Passes the current tariffs and option ids; the dialog answers through updListAddOpt.
     */
    public void Add_Options_Dialog(){
        Dialog_Add_Options d = new Dialog_Add_Options(MapPendingOrder.this, this,  getCurrentTariffs(), additionalOptions);
        d.show();
    }

    // init just button on UI
    @Override
    public void InitBut(final boolean isInit) {
        // false disables the price buttons, the custom-amount button and the options chip, fades
        // them to 40% and shows the spinner; true reverses this. The change is posted to the UI
        // thread from a new thread, so any thread may call it.
        Thread t_a = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        l_plus_5.setEnabled(isInit);
                        l_plus_5.setClickable(isInit);
                        l_plus_10.setEnabled(isInit);
                        l_plus_10.setClickable(isInit);
                        l_plus_20.setEnabled(isInit);
                        l_plus_20.setClickable(isInit);
                        l_plus_text.setEnabled(isInit);
                        l_plus_text.setClickable(isInit);
                        try {
                            if (clicker != null) {
                                clicker.setEnabled(isInit);
                                clicker.setClickable(isInit);
                            }
                        } catch (Exception e){}


                        if (isInit) {
                            progressBar2.setVisibility(View.INVISIBLE);
                            l_plus_5.setAlpha(1);
                            l_plus_10.setAlpha(1);
                            l_plus_20.setAlpha(1);
                            l_plus_text.setAlpha(1);
                            try {
                                if (clicker != null) {
                                    clicker.setAlpha(1);
                                }
                            } catch (Exception e){};
                        }
                        else {
                            progressBar2.setVisibility(View.VISIBLE);
                            l_plus_5.setAlpha(0.4f);
                            l_plus_10.setAlpha(0.4f);
                            l_plus_20.setAlpha(0.4f);
                            l_plus_text.setAlpha(0.4f);
                            try {
                                if (clicker != null) {
                                    clicker.setAlpha(0.4f);
                                }
                            } catch (Exception e){}
                        }
                    }
                });
            }
        });

        t_a.start();
    }

    /**
     * Single-thread scheduler for the countdown, created on first need by UpdateFreeWait and shut
     * down by TimeLooperFinish.
     */
    ScheduledExecutorService waitTimeLooper;

    /**
     * Only the first call schedules the task; later calls do nothing, and the running task reads
     * whatever wait_time UpdateOrder last set. Each tick formats the absolute value, then
     * decrements.
     */
    public void UpdateFreeWait() {
        if (waitTimeLooper == null) {
            waitTimeLooper = Executors.newScheduledThreadPool(1);
            if (!waitTimeLooper.isShutdown())
                waitTimeLooper.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 125 gives "02:05"; 3700 is above 3600 and gives "01:01:40"; -65
                        // gives "01:05" under the paid-waiting label.
                        long hours = Math.abs(wait_time) / 3600;
                        long minutes = Math.abs(wait_time) % 3600 / 60;
                        long seconds = Math.abs(wait_time) % 60;
                        final String timeString;
                        if (wait_time > 3600)
                            timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        else
                            timeString = String.format("%02d:%02d", minutes, seconds);
                        wait_time--;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                text_tariff.setVisibility(View.VISIBLE);
                                Log.e(TAG,"--------------------");
                                // The sign is read after the decrement and picks the label: free
                                // waiting while not negative, paid waiting once below zero. The
                                // time is wrapped in strong tags and rendered by Html.fromHtml.
                                if (wait_time < 0) {
                                    String textstring = getString(R.string.paid_waiting_time) + " <strong>" + timeString + "</strong>";

                                    Log.e(TAG,textstring);

                                    text_tariff.setText(Html.fromHtml(textstring));

                                    Log.e(TAG,text_tariff.getText().toString());
                                }
                                else {
                                    String textstring =getString(R.string.free_wait_time) + " <strong>" + timeString + "</strong>";

                                    Log.e(TAG,textstring);

                                    text_tariff.setText(Html.fromHtml(textstring));

                                    Log.e(TAG,text_tariff.getText().toString());
                                }

                            }
                        });
                    }
                }, 0, 1, TimeUnit.SECONDS);
        }
    }
}
