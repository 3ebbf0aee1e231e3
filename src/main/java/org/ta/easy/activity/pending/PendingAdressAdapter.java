/*
 * Adapter that lists the route points of the pending order, reading both the count and each
 * address from the Order singleton on every call instead of from a stored list. Each row shows the
 * point's POINT text and falls back to its ADDRESS text when that is null or empty. setOrderInfo,
 * also run by the constructor, only sets the dashed line's visibility from the current item count.
 */
package org.ta.easy.activity.pending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.ta.easy.R;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

// Route points of the pending order. The addresses come from Order (the order info has none);
// the dashed connector beside the list is shown when there is more than one point.
public class PendingAdressAdapter extends RecyclerView.Adapter<PendingAdressAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * May be null, in which case no visibility is ever changed.
     */
    private final LinearLayout dashedLine;

    public PendingAdressAdapter(Context context, OrderInfo orderInfo, LinearLayout dashedLine) {
        this.mInflater = LayoutInflater.from(context);
        this.dashedLine = dashedLine;
        setOrderInfo(orderInfo);
    }

    /**
     * Call it after Order's road changes so the line matches: two or more points show it, and one
     * or zero hide it. It does not refresh the rows, which still need the adapter's notify calls.
     */
    public void setOrderInfo(OrderInfo orderInfo) {
        if (dashedLine != null) {
            dashedLine.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_pending_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes Order's road directly, so the road must not have shrunk since
        // getItemCount was last read.
        AddressPush point = Order.getInstance().getRoad(position);
        String text = point.placeConstructor(AddressPush.Place.POINT);
        holder.address.setText(text == null || text.isEmpty() ? point.placeConstructor(AddressPush.Place.ADDRESS) : text);
    }

    @Override
    public int getItemCount() {
        // A null road counts as zero points, which keeps the list empty and the dashed line
        // hidden.
        return Order.getInstance().getRoad() == null ? 0 : Order.getInstance().getRoad().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.item_pending_address);
        }
    }
}
