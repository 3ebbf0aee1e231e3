package org.ta.easy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.visa.PresenterPaymentActivity;
import org.ta.easy.visa.iPayment;

public class PaymentActivity extends BaseActivity implements iPayment.ActivityView {
	private static final String BUNDLE_KEY_ORDER = "ORDER_UNPAID";
	private PresenterPaymentActivity mPresenter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.waiting_for_payment));

		// The log-in sends the unpaid Order; StatusObserver sends OrderInfo as JSON text, then the current order is meant
		Bundle extras = getIntent().getExtras();
		Object extra = extras != null ? extras.get(BUNDLE_KEY_ORDER) : null;
		Order order = extra instanceof Order ? (Order) extra : Order.getInstance();

		mPresenter = new PresenterPaymentActivity(this);
		mPresenter.doUpdateParams(order);
		mPresenter.doStart(order);
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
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
		if (roadInfoList == null) return;
		for (AddressPush address : roadInfoList) {
			TextView text = new TextView(this);
			text.setText(address.getOneStr() != null ? address.getOneStr() : address.getStreet());
			addresses.addView(text);
		}
	}

	@Override
	public void fillDateTime(String date, String time) {
		((TextView) findViewById(R.id.date_time)).setText(String.format("%s %s", date, time));
	}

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
		if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
	}

	@Override
	public void paySuccessNotice() {
		hideProgressDialog();
		Toasty.info(this, R.string.payment_received).show();
		Intent intent = new Intent(this, MapAddressPickUp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void showEvaluateDriver(int idOrder) {
		Intent intent = new Intent(this, EvaluateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EvaluateActivity.BUNDLE_KEY_EVALUATE, idOrder);
		startActivity(intent);
	}

	@Override
	public boolean setDisplayHomeAsUpEnabled() {
		return false;
	}
}
