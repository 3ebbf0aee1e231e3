/*
 * Defines the contract between the payment screen and its presenter. The view side takes formatted
 * price, route, date, distance and time values and shows dialogs. The presenter side starts and
 * stops status checking and pushes an order's figures to the view.
 */
package org.ta.easy.visa;

import android.app.Activity;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

public interface iPayment {

    interface ActivityView {
        Activity getActivity();
        void totalPrice(Spanned priceHtml);
        void addressList(List<AddressPush> roadInfoList);
        void fillDateTime(String date, String time);
        /**
         * The presenter passes two values: general time, then waiting time.
         */
        void time(Spanned... htmlText);
        void lengthArrival(Spanned htmlText);
        void showProgressDialog();
        void hideProgressDialog();
        void paySuccessNotice();
        void showEvaluateDriver(int idOrder);
    }

    interface Presenter {
        void doInitBraintreeFragment(AppCompatActivity activity, String responseToken);
        void doStart(Order order);
        void doStopChecker();

        void doUpdateParams(Order order);
    }

}
