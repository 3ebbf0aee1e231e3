/*
 * putCards takes the caller's list itself and rebinds everything; getItem lets click listeners map
 * a position back to its card. Each row shows the card number and a check image. The image is
 * visible only in selectable mode and is checked when the number equals TaxiService's default
 * card. A tap passes the row's view and position to the listener. The adapter never changes the
 * default, so the check moves only after the default changes and the rows are rebound.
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
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.TaxiService;

// The client's payment cards; when selectable, the default card (TaxiService.getCard_default) is checked.
public class RecyclerCardsListAdapter extends RecyclerView.Adapter<RecyclerCardsListAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final LinearLayoutManager mLayoutManager;
    private final boolean mSelectable;
    private OnRecyclerViewClickListener mListener;
    /**
     * Holds the caller's list, not a copy; changes made to it show only after a notify call.
     */
    private List<Cards> mCards = new ArrayList<>();

    public RecyclerCardsListAdapter(Context context, boolean selectable) {
        mInflater = LayoutInflater.from(context);
        mLayoutManager = new LinearLayoutManager(context);
        mSelectable = selectable;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        mListener = listener;
    }

    public void putCards(List<Cards> cards) {
        mCards = cards;
        notifyDataSetChanged();
    }

    public Cards getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mNumber;
        private final ImageView mCheck;

        ViewHolder(View itemView) {
            super(itemView);
            mNumber = itemView.findViewById(R.id.card_number);
            mCheck = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        void onBind(Cards card) {
            mNumber.setText(card.getCardNumber());
            // A null default checks no card, since equals returns false for null.
            boolean isDefault = card.getCardNumber().equals(TaxiService.getInstance().getCard_default());
            // Outside selectable mode the image is GONE, but its image and selected state are
            // still set.
            mCheck.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
            mCheck.setImageResource(isDefault ? R.drawable.chk_box_checked : R.drawable.chk_box_unchecked);
            mCheck.setSelected(isDefault);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap is dropped when there is no listener or while the row has no adapter position.
            if (mListener != null && position != RecyclerView.NO_POSITION) mListener.onClick(v, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(getItem(position));
    }
}
