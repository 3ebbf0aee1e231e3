/*
 * Shows an unpaid order's price, route, date and times, and lets the client pay it by card on a
 * web page. onCreate works out the Order from the "ORDER_UNPAID" extra: either an Order object, or
 * OrderInfo JSON merged into the shared Order. It then hands that order to
 * PresenterPaymentActivity, which fills the views through the ActivityView callbacks, and wires
 * the pay button. The progress dialog covers the whole card-page round trip: it is shown before
 * the page opens and hidden when the page returns without RESULT_OK or when paySuccessNotice runs.
 * onDestroy stops the presenter's checker.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.visa.PresenterPaymentActivity;
import org.ta.easy.visa.iPayment;

public class PaymentActivity extends BaseActivity implements iPayment.ActivityView {
    /**
     * Extra key for the order; its value can be an Order or a JSON string, and onCreate tells them
     * apart by type.
     */
    private static final String BUNDLE_KEY_ORDER = "ORDER_UNPAID";
    private PresenterPaymentActivity mPresenter;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The dialog is built before the presenter exists, so show and hide never meet a null
        // dialog, even from the presenter's first callbacks.
        mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
        // Touching outside does not close it, so it stays up until the card page returns or the
        // payment is seen.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.waiting_for_payment));

        // The log-in sends the unpaid Order; StatusObserver sends OrderInfo as JSON text, then the current order is meant
        Bundle extras = getIntent().getExtras();
        // extras.get returns the raw object, so the Order form and the String form can both be
        // checked below; with no extras the value is null.
        Object extra = extras != null ? extras.get(BUNDLE_KEY_ORDER) : null;
        // Anything that is not an Order (null, a String or another type) falls back to the shared
        // Order.getInstance().
        final Order order = extra instanceof Order ? (Order) extra : Order.getInstance();
        // Only the String form is merged, and into the shared order, before the presenter reads it
        // on the next lines.
        if (extra instanceof String) fillFromOrderInfo(order, new Gson().fromJson((String) extra, OrderInfo.class));

        mPresenter = new PresenterPaymentActivity(this);
        // Parameters are passed before doStart, so the presenter starts with the merged values.
        mPresenter.doUpdateParams(order);
        mPresenter.doStart(order);
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click pays for the same order resolved above, captured by the final local.
                openPaymentPage(order);
            }
        });
    }

    // the price, distance and start of the ride as the status service last had them
    private static void fillFromOrderInfo(Order order, OrderInfo info) {
        // If any level of the answer is missing, the order is left unchanged.
        if (info == null || info.getGetOrder() == null || info.getGetOrder().getData() == null) return;
        OrderInfo.Data data = info.getGetOrder().getData();
        order.setPriceFact(data.getCost());
        // The route distance is divided by 1000 before it is stored; a missing route or distance
        // keeps the old value.
        if (data.getRoute() != null && data.getRoute().getDistance() != null) order.setDistanceFact(data.getRoute().getDistance() / 1000);
        String created = data.getCreatedAt(); // yyyy-MM-ddTHH:mm:ss+zone
        // The length check covers both cuts: characters 0 to 9 give the date part, 11 to 15 the
        // hours and minutes, so 16 characters is the shortest string both fit in.
        if (created != null && created.length() >= 16) {
            order.setDate(created.substring(0, 10));
            order.setTime(created.substring(11, 16));
        }
    }

    // the card payment page of the order, as create_order's answer opens it; the status check then sees the payment
    private void openPaymentPage(Order order) {
        // The page address is pay_card.php under the service's base URI, with only the order id as
        // a query parameter.
        String url = TaxiService.getInstance().getServiceUri("/taxi/client_app/pay_card.php")
                .appendQueryParameter("id_order", String.valueOf(order.getIdOrder())).build().toString();
        // The web screen gets a GET request with an empty body, plus the order id as text.
        Intent intent = new Intent(this, Cr_WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("method", "GET");
        intent.putExtra("body", "");
        intent.putExtra("idOrder", String.valueOf(order.getIdOrder()));
        // The dialog goes up before the page starts, so it is already showing when this screen
        // comes back.
        showProgressDialog();
        startActivityForResult(intent, Cr_WebActivity.REQUEST_CODE_OK);
    }

    // back from the card page: it closes itself once paid, otherwise the screen is usable again
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-OK return from the card page hides the dialog. On RESULT_OK it stays up until
        // paySuccessNotice hides it.
        if (requestCode == Cr_WebActivity.REQUEST_CODE_OK && resultCode != RESULT_OK) hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Stops the checker started by doStart in onCreate.
        mPresenter.doStopChecker();
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void totalPrice(Spanned priceHtml) {
        ((TextView) findViewById(R.id.price)).setText(priceHtml);
    }

    @Override
    public void addressList(List<AddressPush> roadInfoList) {
        LinearLayout addresses = findViewById(R.id.addresses);
        addresses.removeAllViews();
        // The old rows are cleared first, so a null list leaves the block empty.
        if (roadInfoList == null) return;
        for (AddressPush address : roadInfoList) {
            TextView text = new TextView(this);
            // The one-line form of the address is used when it exists, otherwise the street.
            text.setText(address.getOneStr() != null ? address.getOneStr() : address.getStreet());
            addresses.addView(text);
        }
    }

    @Override
    public void fillDateTime(String date, String time) {
        ((TextView) findViewById(R.id.date_time)).setText(String.format("%s %s", date, time));
    }

    /**
     * Needs at least two texts: the first goes to the general time, the second to the waiting
     * time; fewer throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void time(Spanned... htmlText) {
        ((TextView) findViewById(R.id.general_time)).setText(htmlText[0]);
        ((TextView) findViewById(R.id.waiting_time)).setText(htmlText[1]);
    }

    @Override
    public void lengthArrival(Spanned htmlText) {
        ((TextView) findViewById(R.id.length)).setText(htmlText);
    }

    @Override
    public void showProgressDialog() {
        mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Dismisses only a showing dialog, so the overlapping calls from onActivityResult,
        // paySuccessNotice and onDestroy do no harm.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    public void paySuccessNotice() {
        hideProgressDialog();
        Toasty.info(this, R.string.payment_received).show();
        Intent intent = new Intent(this, MapAddressPickUp.class);
        // CLEAR_TOP with NEW_TASK removes the screens above an existing MapAddressPickUp, so the
        // client lands back on the map.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showEvaluateDriver(int idOrder) {
        Intent intent = new Intent(this, EvaluateActivity.class);
        // The rating screen opens on top without closing this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EvaluateActivity.BUNDLE_KEY_EVALUATE, idOrder);
        startActivity(intent);
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }
}
