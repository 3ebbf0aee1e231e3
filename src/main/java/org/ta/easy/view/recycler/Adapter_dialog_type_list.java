/*
 * Each TypePay is shown as a CheckedTextView row. The row whose payment type equals the selected
 * one is checked, and rows not marked visible are hidden. A tap stores that row's payment type as
 * the selection, rebinds every row so the old check clears, then hands the type to the listener.
 * Selection is held by PaymentType, so several rows sharing one type would all show checked.
 */
package org.ta.easy.view.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ta.easy.R;
import org.ta.easy.activity.order_activity.utilclass.TypePay;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PaymentType;

// Single choice list of payment types; starts on the order's payment type
public class Adapter_dialog_type_list extends RecyclerView.Adapter<Adapter_dialog_type_list.ViewHolder> {

    private final ArrayList<TypePay> mList;
    private final LayoutInflater mInflater;
    /**
     * Read once, when the adapter is built; later changes to the order do not move the check.
     */
    private PaymentType mSelected = Order.getInstance().getPaymentType();
    private OnItemClickListener mListener;

    public Adapter_dialog_type_list(ArrayList<TypePay> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TypePay typePay = mList.get(position);
        holder.mText.setText(typePay.getName());
        // == compares identity, so the list's value and the selected one must be the very same
        // object.
        holder.mText.setChecked(typePay.getPaymentType() == mSelected);
        // Hidden rows still count in getItemCount and keep their positions; they are only GONE.
        holder.itemView.setVisibility(typePay.isVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PaymentType paymentType);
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
            // A holder that is being removed or is not yet laid out reports NO_POSITION, and the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            mSelected = mList.get(position).getPaymentType();
            // Rebinds everything because the previously checked position is not tracked.
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(mSelected);
            }
        }
    }
}
