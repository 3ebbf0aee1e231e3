/*
 * Holds title and text pairs in insertion order; add appends one and notifies just that row. Each
 * row forwards a tap to the click listener with its current adapter position, which matches the
 * order of the add calls.
 */
package org.ta.easy.view.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;

// Rows of a title and a text (layout item_line), for the menu screens' lists
public class LinesAdapter extends RecyclerView.Adapter<LinesAdapter.Holder> {
    /**
     * Index 0 is the title and index 1 is the text; each array is built in add.
     */
    private final List<CharSequence[]> mLines = new ArrayList<>();
    private OnRecyclerViewClickListener mListener;

    public void add(CharSequence title, CharSequence text) {
        mLines.add(new CharSequence[]{title, text});
        // Only the new last index is notified; for example, the third add inserts at 2, so
        // existing rows are not rebound.
        notifyItemInserted(mLines.size() - 1);
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(mLines.get(position)[0]);
        holder.text.setText(mLines.get(position)[1]);
    }

    @Override
    public int getItemCount() {
        return mLines.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title, text;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            text = view.findViewById(R.id.message);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is skipped when there is no listener or while the row has no
                    // position, such as during removal.
                    if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        mListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}
