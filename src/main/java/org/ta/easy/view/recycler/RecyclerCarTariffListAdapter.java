/*
 * setDataChanged replaces the tariffs and sets the checked position. Prices are looked up by each
 * tariff's car type in the map given to the constructor. A tap moves the check to that row,
 * rebinds only the old and new rows, and reports the position with true to the listener. Selection
 * is held by position, so it marks whatever tariff sits at that index.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

// Single choice list of tariffs with the price text of each car type
public class RecyclerCarTariffListAdapter extends RecyclerView.Adapter<RecyclerCarTariffListAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final HashMap<String, String> mPrices;
    private final List<TaxiServiceTariffs.Tariff> mList = new ArrayList<>();
    /**
     * -1 means none is checked, since no row has that position.
     */
    private int mSelected = -1;
    private OnRecyclerViewCheckListener mListener;

    public RecyclerCarTariffListAdapter(Context context, TaxiServiceSettings settings, HashMap<String, String> prices) {
        mInflater = LayoutInflater.from(context);
        mPrices = prices;
    }

    public void setDataChanged(List<TaxiServiceTariffs.Tariff> tariffs, int selected) {
        mList.clear();
        mList.addAll(tariffs);
        mSelected = selected;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewCheckListener(OnRecyclerViewCheckListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TaxiServiceTariffs.Tariff tariff = mList.get(position);
        // A null map, or a car type missing from it, gives no price.
        String price = mPrices != null ? mPrices.get(tariff.getCarType()) : null;
        // A blank price shows the plain name. Otherwise the name and price are joined and parsed
        // as HTML, so markup in either is rendered; for example, "Comfort" with "<b>120</b>" shows
        // Comfort 120 with the price bold.
        holder.mText.setText(price == null || price.trim().isEmpty() ? tariff.getName()
                : Html.fromHtml(tariff.getName() + " " + price));
        holder.mText.setChecked(position == mSelected);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CheckedTextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.item_choice);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            int last = mSelected;
            mSelected = position;
            // Skipped when nothing was checked before, since -1 is no row.
            if (last >= 0) notifyItemChanged(last);
            notifyItemChanged(position);
            if (mListener != null) {
                // Always reports true, even when the already checked row is tapped again.
                mListener.onCheck(view, position, true);
            }
        }
    }
}
