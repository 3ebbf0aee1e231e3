/*
 * Drives a payment screen by polling an order's status and filling the view with the order's
 * figures. Unless the settings' payment-system id is 3, doStart starts a background thread that
 * every 3000 ms posts a new CheckStatusOrder for the order to the main thread. Its listener reacts
 * to each status, and the shared continueLoop flag, cleared by a complete status or by
 * doStopChecker, ends the loop. doUpdateParams formats the price, date, route, distance and times
 * and hands them to the view.
 */
package org.ta.easy.visa;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import org.ta.easy.activity.PaymentActivity;
import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CheckStatusOrder;
import org.ta.easy.utils.UIUtil;

public class PresenterPaymentActivity extends ContextWrapper implements iPayment.Presenter {

    private final iPayment.ActivityView view;
    private Thread mThread;
    /**
     * Read by the polling thread once per pass, so clearing it stops the loop only after the
     * current sleep ends or is interrupted.
     */
    private boolean continueLoop = true;
    private final int delay = 3000;
    /**
     * Starts as UNKNOWN so the first payment-failed status always differs and hides the progress
     * dialog; a repeated failed status does not hide it again.
     */
    private OrderStatus mStatus = OrderStatus.UNKNOWN;

    public PresenterPaymentActivity(PaymentActivity context){
        super(context);
        this.view = context;
    }

    /**
     * Left empty here; the interface requires it.
     */
    @Override
    public void doInitBraintreeFragment(AppCompatActivity activity, String responseToken) {
    }

    @Override
    public void doStart(final Order order) {
        // When the id is 3 no thread is started and no status is checked.
        if(TaxiService.getInstance().getSettings().getIdPaymentSys() != 3) {
            mThread = new Thread() {
                @Override
                public void run() {
                    Log.i("checkStatusOrder", "PaymentActivity -> onStart -> presenter doStart");
                    // Poll the order status on the main thread until the payment completes or the checker is stopped
                    while (continueLoop) {
                        // The polling thread only posts and sleeps, so each check and its
                        // callbacks run on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new CheckStatusOrder(order, new CheckStatusOrder.OnStatusOrderListener() {
                                    @Override
                                    public void updateOrder(OrderInfo orderInfo) {

                                    }

                                    @Override
                                    public void onStatusChange(OrderStatus status, boolean fromDriver) {
                                        // A null status is ignored and leaves mStatus unchanged.
                                        if (status != null) {
                                            if (status.isComplete()) {
                                                continueLoop = false;
                                                // Interrupting wakes the thread from its sleep; the
                                                // catch logs it and the loop then exits on the
                                                // cleared flag instead of waiting out the delay.
                                                if (mThread.isAlive())
                                                    mThread.interrupt();
                                                view.paySuccessNotice();
                                                if (fromDriver)
                                                    view.showEvaluateDriver(order.getIdOrder());

                                            }
                                            else if (status.isPaymentFailed())
                                                if (mStatus.ordinal() != status.ordinal())
                                                view.hideProgressDialog();

                                            // Updated for every non-null status, including
                                            // complete ones, so the failed-status check compares
                                            // against the last status received.
                                            mStatus = status;
                                        }
                                    }

                                    @Override
                                    public void DriverInfoRoad(DriverInfoLocation driverInfoLocation) {}
                                });
                            }
                        });

                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mThread.start();
        }
    }

    @Override
    public void doUpdateParams(Order order) {
        updateTotalPrice(order);
        view.fillDateTime(order.getDate(), order.getTime());
        view.addressList(order.getRoad());

        {
            view.lengthArrival(UIUtil.getFormattedDistanceMeasureHTML(getBaseContext(), order.getDistanceFact(), TaxiService.getInstance().getMeasure(getBaseContext())));
            view.time(
                    UIUtil.getFormattedTimeHTML(getBaseContext(), order.getGeneralTime()),
                    UIUtil.getFormattedTimeHTML(getBaseContext(), order.getTimeWaitFact())
            );
        }
    }

    private void updateTotalPrice(Order order){
        double price = order.getPriceFact();
        // For 1234.5 with comma grouping and a dot decimal, "%,.2f" gives "1,234.50", and
        // replacing the dot gives "1,234,50".
        String formatted = String.format(Locale.getDefault(), "%,.2f", price).replace(".", ",");
        // Split at the last separator so grouping separators stay in the integer part
        int separator = formatted.lastIndexOf(',');
        // For "1,234,50" this yields "1,234" and "50", since the cents always follow the last
        // comma.
        String[] priceDetail = {formatted.substring(0, separator), formatted.substring(separator + 1)};
        // The integer part is drawn large, the cents small and the currency smaller still.
        String htmlText = String.format(Locale.getDefault(),
                "<big>%s</big>,<small>%s</small>&nbsp<small><small>%s</small></small>",
                priceDetail[0], priceDetail[1], TaxiService.getInstance().getCurrency());

        view.totalPrice(Html.fromHtml(htmlText));
    }

    @Override
    public void doStopChecker() {
        // Does not interrupt the thread, so polling may run for up to one more 3000 ms pass.
        this.continueLoop = false;
    }
}
