/*
 * Row holder for one additional tariff option shown as a checkable line, which reports each tap to
 * a listener with the row position and the new checked state.
 */
package org.ta.easy.view.recycler;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiServiceTariffs;

public class ViewAdditionalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private final OnRecyclerViewCheckListener mListener;
	private final CheckedTextView mTariff;

	ViewAdditionalItemHolder(View itemView, OnRecyclerViewCheckListener listener) {
		super(itemView);
		mListener = listener;
		mTariff = itemView.findViewById(R.id.item_service);
		itemView.setOnClickListener(this);
		// The holder is kept out of RecyclerView's reuse, so its view is not handed to another
		// position.
		this.setIsRecyclable(false);
	}

	void bind(TaxiServiceTariffs.Additional additional, boolean checkState, String currencyValue) {
		if (mTariff != null) {
			if (additional.getValue() > 0) {
				// Positive values get a suffix: percent options show a whole-number percentage,
				// e.g. a value of 10 gives "Name (10%)", and others show the value followed by
				// currencyValue.
				mTariff.setText(String.format(Locale.getDefault(), additional.isPercents() ? "%s (%.0f%s)" : "%s (%s %s)", additional.getName(), additional.getValue(), additional.isPercents() ? "%" : currencyValue));
			} else if(additional.getValue() <= 0) {
				mTariff.setText(String.format("%s", additional.getName()));
			}
			// The checked state comes from the caller on every bind, overriding any earlier tap.
			mTariff.setChecked(checkState);
		}
	}

	@Override
	public void onClick(View view) {
		if (mTariff != null) {
			// The view toggles first, so the listener gets the new state.
			mTariff.setChecked(!mTariff.isChecked());
			int position = getAdapterPosition();
			if (mListener != null && position != RecyclerView.NO_POSITION) {
				mListener.onCheck(view, position, mTariff.isChecked());
			}
		}
	}
}
