/*
 * Android service that polls an order's status every five seconds while it is active.
 * ManageTimerWrapper builds a CheckStatusOrder on each tick. The listener's callbacks write the
 * latest order, driver location and status into fields, then post messages to ManageTimerHandler,
 * which forwards them on the main looper to the client listener registered through
 * LocalBinder.getService. Status changes go through lookupStatus, which plays sounds and updates
 * the notification only when no client is bound; on a terminal status it cancels it, opens payment
 * or shows event alerts, and stops the service. The "inorder" flag in "settingService" mirrors
 * whether an order is being tracked, and GcmInstanceMessageService reads it.
 */
package org.ta.easy.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.activity.pending.MapPendingOrder;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.Event_AlertDialog;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckStatusOrder;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.utils.ManageTimer;
import org.ta.easy.utils.Notify;
import org.ta.easy.utils.Scoring;

public class StatusObserver extends ExtendService {

    /**
     * Sound player created in onCreate; lookupStatus plays from it only when mScoring is true and
     * the status has just changed.
     */
    private Scoring mAudioScoring;
    /**
     * While a client is bound (set through setBindValue), lookupStatus leaves the notification
     * untouched because the client shows the status itself.
     */
    private boolean isBind = false;
    /**
     * Last evaluate flag reported by CheckStatusOrder; it is forwarded to the client together with
     * mStatus.
     */
    private boolean mEvaluate = true;
    private boolean mScoring = true;

    private Notify mNotify;
    private ManageTimerWrapper mManageTimer;
    /**
     * Starts as UNKNOWN, so the first onStartCommand shows the "searching" notification before any
     * poll has answered; onDestroy resets it.
     */
    private OrderStatus mStatus = OrderStatus.UNKNOWN;
    /**
     * Set by LocalBinder.getService and cleared by removeListener or onDestroy; the handler checks
     * it for null before every call, so a missing client just drops updates.
     */
    private OnStatusObserverListener mListener;
    private ManageTimerHandler mHandler;
    private List<LatLng> mRoute = new ArrayList<>();
    private String edit_time = "_", status_text = "_";

    /**
     * Target intent passed to each notify.update call. It carries the latest order as JSON under
     * "THIS_IS_WHOLE_ORDER". NEW_TASK is required to start an activity from a service context.
     */
    private Intent mOpenHidden;
    /**
     * Latest order reported by updateOrder; it is serialized into mOpenHidden and into the
     * PaymentActivity intent.
     */
    OrderInfo orderInfo;
    /**
     * Latest driver location; it reaches the client only when its route polyline is present and
     * not blank.
     */
    DriverInfoLocation get_driver_location;

    /**Last status passed to lookupStatus; compared with the current one to avoid
     * repeated notifications and sounds.*/
    private OrderStatus mTempStatus;

    public StatusObserver() {}

    /**
     * Stops forwarding updates to the client; polling and notifications continue.
     */
    public void removeListener() {
        mListener = null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Clears "inorder" when the app's task is swiped away, so type-1 pushes notify again, even
        // though the service itself keeps running.
        setGlobalStateOfOrder(false);
    }

    @Override
    public void onDestroy() {
        setGlobalStateOfOrder(false);
        // mManageTimer is created in onCreate, so it always exists by the time onDestroy runs.
        mManageTimer.onStop();
        mListener = null;
        orderInfo = null;
        mRoute.clear();
        mStatus = OrderStatus.UNKNOWN;
        edit_time = status_text = "_";
        super.onDestroy();
    }

    @Override
    public Binder getBindClass() {
        return new LocalBinder();
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Built on the main looper so that every client callback runs on the UI thread, whichever
        // thread the status request answers on.
        mHandler = new ManageTimerHandler(getApplicationContext().getMainLooper(), this);
        mManageTimer = new ManageTimerWrapper(mHandler);

        if (mNotify == null)
            mNotify = new Notify(getApplicationContext(), this);

        mAudioScoring = new Scoring(this);
        // Marks an order as active as soon as the service exists, before start() receives an
        // order.
        setGlobalStateOfOrder(true);
        mOpenHidden = new Intent(getBaseContext(), MapPendingOrder.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {@link Context#startService}, providing the arguments it supplied and a
     * unique integer token representing the start request.  Do not call this method directly.
     * @param intent
     * @param flags
     * @param startId A unique integer representing this specific request to
     *
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Example: on a fresh start the status is UNKNOWN, so "searching car" is shown. For the
        // special package name, lookupStatus is never called and only the truck wording is added.
        // For other packages, lookupStatus runs with isStatusChanged false, so a known status
        // refreshes its text without a sound, and UNKNOWN falls through to default.
        if (mStatus.isUnknown())
            mNotify
                    .addContent(R.string.app_name, R.string.searching_car)
                    .show();

        if (getApplicationContext().getPackageName().equals("taxi.recovery_truck_near_me")) {
            if (mStatus.isUnknown()) {
                mNotify
                        .addContent(R.string.app_name, "Searching truck")
                        .show();
            }
        } else
            lookupStatus(mStatus, mNotify, mAudioScoring, isBind, false);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public void setScoring(boolean n) {
        mScoring = n;
    }

    /**
     *
     * @param n - whether a client is bound to the service
     */
    public void setBindValue(boolean n) {
        // Only affects later lookupStatus calls; the notification already shown is not changed
        // here.
        isBind = n;
    }

    /**
     * Loop timer for check order status
     * @param order - order instance
     */
    public void start(Order order) {
        // A null order, or a call while the timer is already running, is ignored, so only the
        // first order is polled, even if a different one is passed later.
        if (order == null || mManageTimer.isActive())
            return;

        setGlobalStateOfOrder(true);
        mManageTimer.setOrder(order).onStart();
    }

    /**
     * Stops status polling, clears the default preferences and stops the service.
     */
    private void stop() {
        setGlobalStateOfOrder(false);
        mManageTimer.onStop();

        // Wipes every key in the app's default preferences, not only this service's keys;
        // "settingService" is kept, apart from the "inorder" flag reset above.
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .clear()
                .apply();

        // Removes the foreground notification before the service stops itself.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Call PaymentActivity for get paying order
     */
    private void getPayment() {
        // Hands the last known order to PaymentActivity as JSON. If updateOrder never ran, Gson
        // writes the literal "null". CLEAR_TASK together with NEW_TASK replaces the app's existing
        // task.
        startActivity(new Intent(getApplicationContext(), PaymentActivity.class)
                .putExtra("ORDER_UNPAID", new Gson().toJson(orderInfo))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void setGlobalStateOfOrder(boolean state) {
        // Uses apply, so the write is asynchronous and may not be on disk yet when other code
        // reads it immediately afterwards.
        SharedPreferences confService = getSharedPreferences("settingService", MODE_PRIVATE);
        confService
                .edit()
                .putBoolean("inorder", state)
                .apply();
    }

    private CheckStatusOrder.OnStatusOrderListener getListener() {
        // A fresh listener is created for each poll. Each callback only updates fields and posts a
        // handler message, so the client never sees these calls directly.
        return new CheckStatusOrder.OnStatusOrderListener() {

            @Override
            public void updateOrder(OrderInfo item) {
                orderInfo = item;
                // ROUTE_REQUEST_MESSAGE makes the handler forward the route (when it is valid) and
                // then the order.
                mHandler.obtainMessage(ManageTimerHandler.ROUTE_REQUEST_MESSAGE).sendToTarget();
            }

            @Override
            public void onStatusChange(OrderStatus newStatus, boolean evaluate) {
                mStatus = newStatus;
                mEvaluate = evaluate;

                // Example: the polls return CAR_SEARCH, then CAR_CONFIRMED, then CAR_CONFIRMED.
                // Only the change to CAR_CONFIRMED reaches lookupStatus and plays carOk; the
                // repeat is skipped, yet the client still receives the status after every poll.
                if (mTempStatus != mStatus) {
                    // The order JSON is refreshed before lookupStatus, so the notification updated
                    // below opens the map with current data.
                    mOpenHidden.putExtra("THIS_IS_WHOLE_ORDER", new Gson().toJson(orderInfo));
                    lookupStatus(newStatus, mNotify, mAudioScoring, isBind, true);
                }

                mHandler.obtainMessage(ManageTimerHandler.STATUS_REQUEST_MESSAGE).sendToTarget();
            }

            @Override
            public void DriverInfoRoad(DriverInfoLocation driverInfoLocation) {
                get_driver_location = driverInfoLocation;
            }
        };
    }

    /**
     *
     * @param status - some order status for compare
     * @param notify - Notifications
     * @param audio - Audio Notification Class
     */
    private void lookupStatus(OrderStatus status, Notify notify, Scoring audio, boolean isBind, boolean isStatusChanged) {
        // Recorded first, including for calls from onStartCommand, so a status already shown there
        // does not sound again on the next poll.
        mTempStatus = status;

        switch (status) {
            case CAR_SEARCH:
                if (audio != null && mScoring && isStatusChanged)
                    audio.orderOk();

                if(!isBind){
                    notify
                            .addContent(R.string.app_name, R.string.searching_car)
                            .update(mOpenHidden);
                }

                // For the special package name, a second update with truck wording follows the
                // generic one.
                if (getApplicationContext().getPackageName().equals("taxi.recovery_truck_near_me") && !isBind) {
                    notify
                            .addContent(R.string.app_name, "Searching truck")
                            .update(mOpenHidden);
                }
                break;
            case CAR_ASSIGNED_NOT_CONFIRMED:
                if(!isBind){
                    notify
                            .addContent(R.string.app_name, R.string.order_in_process)
                            .update(mOpenHidden);
                }
                break;
            case CAR_CONFIRMED:
                if (audio != null && mScoring && isStatusChanged)
                    audio.carOk();

                if(!isBind){
                    notify
                            .addContent(R.string.app_name, R.string.car_on_theway)
                            .update(mOpenHidden);
                }

                if (getApplicationContext().getPackageName().equals("taxi.recovery_truck_near_me") && !isBind) {
                    notify
                            .addContent(R.string.app_name, "Recovery truck on the way")
                            .update(mOpenHidden);
                }
                break;
            case CAR_ON_PLACE:
                if (audio != null && mScoring && isStatusChanged)
                    audio.carOnPos();

                if(!isBind){
                    notify
                            .addContent(R.string.app_name, R.string.car_has_arrived)
                            .update(mOpenHidden);
                }
                break;
            case PASSENGER_IN_CAR:
                if(!isBind){
                    notify
                            .addContent(R.string.app_name, R.string.nice_trip)
                            .update(mOpenHidden);
                }
                break;
            case ORDER_COMPLETE:
                // Marks the order as ended on the shared TaxiService before the service stops.
                TaxiService.getInstance().set_isOrderEnd(true);

                if(!isBind)
                    notify.cancel();

                stop();
                break;
            case ORDER_PAY_FAILED:
            case ORDER_UNPAID:
                // If events are returned, one Event_AlertDialog is built per event and shown in a
                // chain through CreateAlert1. Payment and stop wait until the last dialog is
                // dismissed, while the timer keeps polling. With no events, the flow goes straight
                // to payment and stop.
                if(TaxiService.getInstance().getES(15, getApplicationContext()).size() != 0) {
                    List<EventNotification> es = TaxiService.getInstance().getES(15, getApplicationContext());
                    getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE);
                    List<Event_AlertDialog> listAlert = new ArrayList<>();

                    for (int i = 0; i < es.size(); i++) {
                        EventNotification event = es.get(i);
                        final Event_AlertDialog alert = new Event_AlertDialog(getApplicationContext(), event);

                        listAlert.add(alert);
                    }

                    CreateAlert1(listAlert, 0, isBind, notify, es);
                    TaxiService.getInstance().setIsstart(false);
                } else {

                    if(!isBind)
                        notify.cancel();

                    getPayment();
                    stop();
                }
                break;
            case ORDER_CANCELED:
                // Uses the cancel sound when getSound_cancel() is 1 and NOcar otherwise, then
                // resets the value to 0, so the next cancellation plays NOcar unless the value is
                // set again.
                if (audio != null && mScoring && isStatusChanged) {

                    if (TaxiService.getInstance().getSound_cancel() == 1)
                        audio.orderCancel();
                    else
                        audio.NOcar();

                    TaxiService.getInstance().setSound_cancel(0);
                }

                if(!isBind)
                    notify.cancel();

                stop();
               break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog at position. Clicking its first button stores "event_<id>" (the reusable
     * flag) and "event_data<id>" (the updated time), closes the dialog and shows the next one.
     * After the last dialog, it cancels the notification, opens payment and stops. Both lists must
     * have the same order and length, and position must be within range. Example: with two events,
     * dialog 0 is shown, a click saves event 0 and shows dialog 1, and a second click saves event
     * 1 and ends.
     */
    public void CreateAlert1(final List<Event_AlertDialog> listAlert, final int position, boolean isBind, final Notify notify, final List<EventNotification> list) {
        listAlert.get(position).create();
        listAlert.get(position).getBut1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = "event_"+list.get(position).getId();
                SharedPreferences.Editor editor = getSharedPreferences("PERSISTANT_STORAGE_NAME", MODE_PRIVATE).edit();
                editor.putBoolean(id, list.get(position).getReusable());
                editor.apply();

                editor.putLong("event_data"+ list.get(position).getId(), Utility.getDate(list.get(position).getUpdatedAt()));
                editor.apply();

                listAlert.get(position).close();
                if(position<listAlert.size()-1){
                    CreateAlert1(listAlert, position+1, isBind, notify, list);
                }
                else
                {
                    if(!isBind){
                        notify.cancel();
                    }
                    getPayment();
                    stop();
                }
            }
        });

    }

    /**
     * Binder handed to clients; attaches their status listener to the service.
     */
    public class LocalBinder extends Binder {
        /**
         * Replaces any previously registered listener and returns the service, so the client can
         * call start, setBindValue or setScoring directly.
         */
        public StatusObserver getService(OnStatusObserverListener mListener) {
            StatusObserver.this.mListener = mListener;
            return StatusObserver.this;
        }
    }

    /**
     * Handler that delivers route and status updates to the listener on the main looper.
     */
    public static class ManageTimerHandler extends Handler {
        /**
         * A weak reference lets the service be collected while messages are still queued; once it
         * is gone, those messages are ignored.
         */
        private final WeakReference<StatusObserver> localHandler;

        private static final int SUCCESS_REQUEST_MESSAGE = 2001;
        private static final int ROUTE_REQUEST_MESSAGE = 2002;
        private static final int STATUS_REQUEST_MESSAGE = 2003;

        public ManageTimerHandler(Looper mainLooper, StatusObserver statusService) {
            super(mainLooper);
            localHandler = new WeakReference<>(statusService);
        }

        @Override
        public void handleMessage(Message message) {
            StatusObserver localService = localHandler.get();
            if (localService != null) {
                switch (message.what) {
                    case (ROUTE_REQUEST_MESSAGE) :
                        if (localService.mListener != null) {
                            // The route is forwarded only when every level down to the polyline is
                            // non-null and the polyline is not blank. The order update that
                            // follows is sent whenever a listener exists.
                            if (localService.get_driver_location != null)
                                if (localService.get_driver_location.getGetDriverLocationByOrder() != null)
                                    if (localService.get_driver_location.getGetDriverLocationByOrder().getData() != null)
                                        if (localService.get_driver_location.getGetDriverLocationByOrder().getData().getRoute() != null)
                                            if (localService.get_driver_location.getGetDriverLocationByOrder().getData().getRoute().getPolyline() != null)
                                                if (!localService.get_driver_location.getGetDriverLocationByOrder().getData().getRoute().getPolyline().trim().equals(""))
                                                    localService.mListener.DriverInfoRoad(localService.get_driver_location);

                            localService.mListener.updateOrder(localService.orderInfo);
                        }
                        break;
                    case (STATUS_REQUEST_MESSAGE) :
                        if (localService.mListener != null)
                            localService.mListener.onStatusChange(localService.mStatus, localService.mEvaluate);
                        break;
                }
            }
        }
    }

    /**
     * Timer that polls the order status every DELAY milliseconds.
     */
    public class ManageTimerWrapper extends ManageTimer {

        private Order order;
        /**
         * The polling interval: 5 × 1000 = 5000 ms between status checks.
         */
        private static final long DELAY = 5 * 1000;

        /**
         * Constructor of Class.
         * Augment class ManageTimer
         * @param handler Worker
         */
        ManageTimerWrapper(ManageTimerHandler handler) {
            super(handler, DELAY);
        }

        /**
         * Sets the order to poll.
         * @param order Class instance
         */
        public ManageTimerWrapper setOrder(Order order) {
            this.order = order;
            return this;
        }

        @Override
        public void doThis(Handler handler) {
            // Each tick builds a CheckStatusOrder for the order set through setOrder, with a new
            // listener. start() always sets the order before onStart, so the order is in place
            // when ticks begin.
            new CheckStatusOrder(order, getListener());
        }

        @Override
        public boolean checkThis() {
            return true;
        }

    }
}
