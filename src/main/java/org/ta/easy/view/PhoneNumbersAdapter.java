/*
 * Adapts a list of phone numbers for a dialog list. Every entry is a dispatcher number except an
 * optional leading driver number. Each row shows the number with an icon and a hint chosen by that
 * type. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package org.ta.easy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;

public class PhoneNumbersAdapter extends BaseAdapter {

    private List<Phones> mPhones = new ArrayList<>();
    private final LayoutInflater mInflater;

    public PhoneNumbersAdapter(final Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list rather than appending to it, and then tells the attached list to
     * redraw. src must be non-null.
     */
    public void setDataChanged(List<String> src) {
        mPhones = new ArrayList<>();
        for (String p : src) {
            mPhones.add(new Phones(p));
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty driver adds no driver row. For example, driver "555" with two dispatcher
     * numbers gives three rows, with the driver at position 0.
     */
    public void setDataChanged(List<String> src, String driver) {
        mPhones = new ArrayList<>();
        if (driver != null && !driver.isEmpty()) {
            mPhones.add(new Phones(driver).itDriver());
        }

        for (String p : src) {
            mPhones.add(new Phones(p));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPhones.size();
    }

    @Override
    public Phones getItem(int position) {
        // Returns null only when the list is empty. Otherwise the position goes straight to
        // List.get.
        return (!mPhones.isEmpty()) ?
                mPhones.get(position) :
                null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered. Recycled rows reuse the
        // holder saved in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feedback_phone_item2, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Phones item = getItem(position);
        if (item != null) {
            holder.onBind(item);
        }
        return convertView;
    }

    private static class ViewHolder {

        private final AppCompatImageView mPhoneLogo;
        private final AppCompatTextView mPhone;
        private final AppCompatTextView mPhoneType;

        ViewHolder(View itemView) {
            // Turns on loading of vector drawables from resources before the icons are set in
            // onBind.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            mPhoneLogo = itemView.findViewById(R.id.phone_logo);
            mPhone = itemView.findViewById(R.id.phone);
            mPhoneType = itemView.findViewById(R.id.type);
        }

        void onBind(Phones phones) {
            mPhone.setText(phones.getPhone());
            mPhoneLogo.setImageResource(phones.getPhoneLogo());
            mPhoneType.setHint(phones.getPhoneTypeName());
        }
    }

    /**
     * A non-static inner class, so instances can be made only through an adapter instance.
     */
    public class Phones {

        private final String phone;
        /**
         * Entries start as dispatcher numbers. itDriver flips the flag and returns this so it can
         * be chained straight after the constructor.
         */
        private boolean isDispatcher = true;

        Phones(String p) {
            this.phone = p;
        }

        Phones itDriver() {
            this.isDispatcher = false;
            return this;
        }

        public String getPhone() {
            return phone;
        }

        @StringRes
        public int getPhoneTypeName() {
            return (isDispatcher) ?
                    R.string.phone_dispatcher :
                    R.string.phone_driver;
        }

        @DrawableRes
        public int getPhoneLogo() {
            return (isDispatcher) ?
                    R.drawable.ic_headset :
                    R.drawable.ic_taxi;
        }
    }
}
