/*
 * RecyclerView adapter that shows GetFavoriteAddress2 entries, each in an item_autocompleare row
 * with a heart icon, a main line and an optional secondary line. onBindViewHolder takes each row's
 * text from the entry's address and geocode. A tap on the row's layout goes to the listener given
 * through setOnItemClickListener. The adapter keeps the caller's list object itself, so removeItem
 * also changes the caller's list.
 */
package org.ta.easy.fav_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.ta.easy.R;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewItemHolder> {

    private final LayoutInflater mInflater;
    /**
     * The same list object the constructor received; it is stored as given, not copied.
     */
    List<GetFavoriteAddress2> favoriteAddressList;
    Context context;
    /**
     * Stays null until setOnItemClickListener is called, and onClick calls it without a check, so
     * it must be set before any row can be tapped.
     */
    OnItemClickListener listener;

    public FavAdapter(Context context, List<GetFavoriteAddress2> favoriteAddressList) {
        this.favoriteAddressList = favoriteAddressList;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public FavAdapter.ViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FavAdapter.ViewItemHolder(mInflater.inflate(R.layout.item_autocompleare, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FavAdapter.ViewItemHolder holder, final int position) {
        // The secondary line is hidden when it is null or only whitespace, e.g. "  ". Holders are
        // marked non-recyclable, so a row hidden here is not reused for another entry.
        if (favoriteAddressList.get(position).getAddress().getSecondary() == null) {
            holder.startrcity.setVisibility(View.GONE);
        } else {
            if (favoriteAddressList.get(position).getAddress().getSecondary().trim().equals("")) {
                holder.startrcity.setVisibility(View.GONE);
            }
        }

        holder.image.setImageResource(R.drawable.ic_favorite_border_vector);


        // Main line picks the geocode entrance when it is non-null and not blank, and otherwise
        // the address main; e.g. an entrance of " " falls back to main. getGeocode() must be
        // non-null here.
        if (favoriteAddressList.get(position).getAddress().getGeocode().getEntrance() != null) {
            if (favoriteAddressList.get(position).getAddress().getGeocode().getEntrance().trim().equals("")) {
                holder.textstart.setText(favoriteAddressList.get(position).getAddress().getMain());
            } else {
                holder.textstart.setText(favoriteAddressList.get(position).getAddress().getGeocode().getEntrance());

            }
        } else {
            holder.textstart.setText(favoriteAddressList.get(position).getAddress().getMain());
        }
        // A blank main replaces whatever was chosen above, even a non-blank entrance, with the
        // map_point string. getMain() must be non-null because trim() is called on it.
        if (favoriteAddressList.get(position).getAddress().getMain().trim().equals("")) {
            holder.textstart.setText(context.getString(R.string.map_point));
        }

        // A null secondary is harmless here because the view was already hidden above.
        holder.startrcity.setText(favoriteAddressList.get(position).getAddress().getSecondary());
        holder.satrtlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; removeItem rebinds every row, which
                // refreshes these captured positions.
                listener.onItemClick(favoriteAddressList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return favoriteAddressList.size();
    }

    public void removeItem(int position) {
        favoriteAddressList.remove(position);
        // A full rebind, instead of notifyItemRemoved, refreshes the captured click position of
        // every row after the shift.
        notifyDataSetChanged();
    }

    public GetFavoriteAddress2 getData(int i) {
        return favoriteAddressList.get(i);
    }

    class ViewItemHolder extends RecyclerView.ViewHolder {
        private final TextView textstart;
        private final TextView startrcity;
        private final LinearLayout satrtlin;
        private final ImageView image;

        ViewItemHolder(View itemView) {
            super(itemView);
            textstart = itemView.findViewById(R.id.textstart);
            startrcity = itemView.findViewById(R.id.startrcity);
            satrtlin = itemView.findViewById(R.id.satrtlin);
            image = itemView.findViewById(R.id.image);
            // Holders are kept out of the recycle pool, so each bind starts from a freshly
            // inflated view.
            setIsRecyclable(false);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GetFavoriteAddress2 favoriteAddress, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
