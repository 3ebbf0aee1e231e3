/*
 * Keeps its own list of addresses, which setDataChanged replaces. Each bind looks up the row's two
 * text views again rather than caching them in a holder.
 */
package org.ta.easy.view.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.AddressPush;

// Found addresses as rows of item_autocompleare: the address and its city
public class RecyclerAutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AddressPush> mList = new ArrayList<>();

    /**
     * The entries are copied into the adapter's list, so later changes to the passed list do not
     * reach the rows.
     */
    public void setDataChanged(List<AddressPush> list) {
        mList.clear();
        mList.addAll(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Anonymous subclass, because RecyclerView.ViewHolder is abstract; it holds only the item
        // view.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_autocompleare, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddressPush address = mList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.textstart)).setText(address.placeConstructor(AddressPush.Place.POINT));
        ((TextView) holder.itemView.findViewById(R.id.startrcity)).setText(address.getCity());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
