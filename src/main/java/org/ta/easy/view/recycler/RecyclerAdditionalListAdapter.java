/*
 * setDataChanged takes a map from option to checked state, uses its keys in insertion order as the
 * rows, and keeps the map itself, so states are written into the caller's map. Each row is bound
 * with its option, its state and the currency name; a missing or null value counts as unchecked.
 * Row holders report to an internal listener, which stores the new state before telling the outer
 * listener.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiServiceTariffs;

// Check list of additional options; keeps the check state of each row
public class RecyclerAdditionalListAdapter extends RecyclerView.Adapter<ViewAdditionalItemHolder> {

    private final LayoutInflater mInflater;
    private final LinearLayoutManager mLayoutManager;
    private final List<TaxiServiceTariffs.Additional> mList = new ArrayList<>();
    /**
     * Starts empty and is replaced, not copied, by setDataChanged; row checks write into whichever
     * map is current.
     */
    private LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> mChecked = new LinkedHashMap<>();
    private String mCurrency = "";
    private OnRecyclerViewCheckListener mListener;

    // rows report here: the state is kept, then passed on
    private final OnRecyclerViewCheckListener mRowListener = new OnRecyclerViewCheckListener() {
        @Override
        public void onCheck(View v, int position, boolean isChecked) {
            // The state is stored first, so the outer listener already finds it in the map.
            mChecked.put(mList.get(position), isChecked);
            if (mListener != null) {
                mListener.onCheck(v, position, isChecked);
            }
        }
    };

    /**
     * Built here so the list that shows these rows can take it from getLayoutManager.
     */
    public RecyclerAdditionalListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mLayoutManager = new LinearLayoutManager(context);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setCurrencyName(String currency) {
        mCurrency = currency;
        // Rebinds all rows because every row shows the currency.
        notifyDataSetChanged();
    }

    public void setDataChanged(LinkedHashMap<TaxiServiceTariffs.Additional, Boolean> checked) {
        mChecked = checked;
        mList.clear();
        mList.addAll(checked.keySet());
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewCheckListener(OnRecyclerViewCheckListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewAdditionalItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewAdditionalItemHolder(mInflater.inflate(R.layout.item_additional_service, parent, false), mRowListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewAdditionalItemHolder holder, int position) {
        TaxiServiceTariffs.Additional additional = mList.get(position);
        holder.bind(additional, Boolean.TRUE.equals(mChecked.get(additional)), mCurrency);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
