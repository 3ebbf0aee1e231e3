/*
 * Adapter listing taxi services in their natural sort order, each row showing name, city hint, a
 * one-letter sign and a checkbox marking the service that matches the current TaxiService
 * instance. Row taps reach the listener with the adapter position, and getItem maps that position
 * back to a service. The listener should be set before rows are created, since each holder keeps
 * the listener it was built with.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;

public class RecyclerTaxiServiceListAdapter extends RecyclerView.Adapter<RecyclerTaxiServiceListAdapter.ViewHolder> {

	private OnRecyclerViewClickListener mListener;
	private final LayoutInflater mInflater;
	/**
	 * Built here with vertical orientation and handed out through getLayoutManager.
	 */
	private final LinearLayoutManager mLayoutManager;
	private List<TaxiService> mServices = new ArrayList<>();

	public RecyclerTaxiServiceListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	}

	public LinearLayoutManager getLayoutManager() {
		return mLayoutManager;
	}

	public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
		mListener = listener;
	}

	/**
	 * Sorts the passed list in place, so the caller's list is reordered too, keeps it without
	 * copying and redraws all rows.
	 */
	public void putServices(List<TaxiService> services) {
		Collections.sort(services);
		mServices = services;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mServices != null && !mServices.isEmpty() ? mServices.size() : 0;
	}

	public TaxiService getItem(int position) {
		// Returns null when the list is empty; a position out of range in a non-empty list still
		// throws from List.get.
		return getItemCount() > 0 ? mServices.get(position) : null;
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final OnRecyclerViewClickListener mListener;
		private final TextView mTitle;
		private final TextView mCity;
		private final ImageView mCheck;
		private final TextView mSign;

		ViewHolder(View itemView, OnRecyclerViewClickListener listener) {
			super(itemView);
			mListener = listener;
			mTitle = itemView.findViewById(R.id.title_taxi_service);
			mCity = itemView.findViewById(R.id.city_taxi_service);
			mCheck = itemView.findViewById(R.id.checkbox);
			mSign = itemView.findViewById(R.id.main_sign);
			itemView.setOnClickListener(this);
		}

		void onBind(final TaxiService service) {
			if (service != null) {
				mTitle.setText(service.getName());
				mCity.setHint(service.getCity());
				// Sign is the name's first character, or "?" for an empty name.
				if (service.getName().length() > 0) mSign.setText(service.getName().substring(0, 1));
					else mSign.setText("?");
							// Checked only when both id and IP match the current service, with the
							// IP compared ignoring case.
							if (service.getId() == TaxiService.getInstance().getId() &&
							service.getIp().equalsIgnoreCase(TaxiService.getInstance().getIp()))
						mCheck.setImageResource(R.drawable.chk_box_checked);
					else
						mCheck.setImageResource(R.drawable.chk_box_unchecked);

				}
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// getAdapterPosition gives NO_POSITION while the row is being removed or the data
			// reset, so such taps are dropped.
			if (mListener != null && position != RecyclerView.NO_POSITION) {
				mListener.onClick(v, position);
			}
		}
	}

	@Override
	public RecyclerTaxiServiceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The current listener is read now, at creation, into the holder.
		return new ViewHolder(mInflater.inflate(R.layout.item_taxi_service_list, parent, false), mListener);
	}

	@Override
	public void onBindViewHolder(final RecyclerTaxiServiceListAdapter.ViewHolder holder, final int position) {
		holder.onBind(getItem(position));
	}


}
