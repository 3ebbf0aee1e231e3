package org.ta.easy.activity.menu;

import android.os.Bundle;

import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;

// Menu screen opened from the drawer of MapAddressPickUp; shows only its toolbar for now.
public class PaymentCards extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_cards);
	}

	@Override
	public boolean setDisplayHomeAsUpEnabled() {
		return true;
	}
}
