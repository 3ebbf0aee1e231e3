/*
 * Shows a list of MapReverseGeocodeV2 suggestions as RecyclerView rows and forwards taps to an
 * OnItemClickListener. Each row gets a title, an optional secondary line and an icon picked from
 * the geocode type. The list passed to the constructor is kept as the same reference, so row
 * count, binding and clicks all read it by position. setOnItemClickListener must be called before
 * any row can be tapped, because the click handler calls the listener directly.
 */
package org.ta.easy.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class AutoCompleateAdapter extends RecyclerView.Adapter<AutoCompleateAdapter.ViewItemHolder> {
    private final LayoutInflater mInflater;
    /**
     * Called from every row's click handler with the item and its position; set through
     * setOnItemClickListener.
     */
    OnItemClickListener listener;
    Context context;

    public interface OnItemClickListener {
        void onItemClick(MapReverseGeocodeV2 item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Must be non-null: getItemCount calls size() on it and onBindViewHolder indexes into it.
     */
    List<MapReverseGeocodeV2> mapAutocomplete;


    public AutoCompleateAdapter(Context context, List<MapReverseGeocodeV2> txnList) {
        mapAutocomplete = txnList;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so layout params resolve.
        return new ViewItemHolder(mInflater.inflate(R.layout.item_autocompleare, parent, false));
    }

    @Override
    public void onBindViewHolder(AutoCompleateAdapter.ViewItemHolder holder, int position) {


        // Title rule: the geocode's place name is used only when a geocode exists and its entrance
        // is non-blank after trim; every other case uses main. Example: entrance "  " trims to "",
        // so main is shown.
        if (mapAutocomplete.get(position).getGeocode() != null) {


            if (mapAutocomplete.get(position).getGeocode().getEntrance() != null) {

                if (!mapAutocomplete.get(position).getGeocode().getEntrance().trim().equals("")) {


                    holder.textstart.setText(mapAutocomplete.get(position).getGeocode().getPlaceName());
                } else {

                    holder.textstart.setText(mapAutocomplete.get(position).getMain());
                }
            } else {
                holder.textstart.setText(mapAutocomplete.get(position).getMain());
            }
        } else {
            holder.textstart.setText(mapAutocomplete.get(position).getMain());
        }


        // If the chosen title is blank, the map_point string resource is shown instead, so a row
        // never has an empty title.
        if (holder.textstart.getText().toString().trim().equals(""))
            holder.textstart.setText(context.getString(R.string.map_point));
        holder.startrcity.setText(mapAutocomplete.get(position).getSecondary());

        // The secondary line is hidden when it is null or only whitespace.
        if (mapAutocomplete.get(position).getSecondary() == null) {
            holder.startrcity.setVisibility(View.GONE);
        } else {
            if (mapAutocomplete.get(position).getSecondary().trim().equals("")) {
                holder.startrcity.setVisibility(View.GONE);
            }

        }

        holder.satrtlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured at bind time, and the item is read from the list
                // again when the tap happens.
                listener.onItemClick(mapAutocomplete.get(position), position);
            }
        });


        // Without a geocode the start icon is used. Otherwise the type is compared with seven
        // distinct strings, so at most one branch applies; an unmatched type keeps the layout's
        // default image. getType() must be non-null whenever a geocode is present, since equals is
        // called on it.
        if (mapAutocomplete.get(position).getGeocode() == null) {

            holder.image.setImageResource(R.drawable.ic_start_vector);

        } else {

            if (mapAutocomplete.get(position).getGeocode().getType().equals("favorite")) {
                holder.image.setImageResource(R.drawable.ic_favorite_border_vector);
            }
            if (mapAutocomplete.get(position).getGeocode().getType().equals("address")) {
                holder.image.setImageResource(R.drawable.ic_start_vector);
            }
            if (mapAutocomplete.get(position).getGeocode().getType().equals("history")) {
                holder.image.setImageResource(R.drawable.ic_history);
            }

            if (mapAutocomplete.get(position).getGeocode().getType().equals("find")) {
                holder.image.setImageResource(R.drawable.ic_start_vector);
            }

            if (mapAutocomplete.get(position).getGeocode().getType().equals("home")) {
                holder.image.setImageResource(R.drawable.ic_home2_vector);
            }
            if (mapAutocomplete.get(position).getGeocode().getType().equals("work")) {
                holder.image.setImageResource(R.drawable.ic_work2_vector);
            }

            if (mapAutocomplete.get(position).getGeocode().getType().equals("finder")) {
                holder.image.setImageResource(R.drawable.ic_magnify);
            }

        }


    }

    @Override
    public int getItemCount() {
        return mapAutocomplete.size();
    }

    class ViewItemHolder extends RecyclerView.ViewHolder {

        private final TextView textstart;
        private final TextView startrcity;
        private final LinearLayout satrtlin;
        private final ImageView imageView20;
        private final ImageView image;

        ViewItemHolder(View itemView) {
            super(itemView);

            textstart = itemView.findViewById(R.id.textstart);
            startrcity = itemView.findViewById(R.id.startrcity);
            satrtlin = itemView.findViewById(R.id.satrtlin);
            image = itemView.findViewById(R.id.image);
            imageView20 = itemView.findViewById(R.id.imageView20);
            // Marks the holder as not recyclable, so RecyclerView does not reuse it to show a
            // different position.
            setIsRecyclable(false);
        }
    }
}
