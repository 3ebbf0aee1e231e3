/*
 * Contract for the order-confirmation presenter. doStart receives the service settings, tariffs,
 * the order, a flag and a car type. The other methods query prices, save the chosen date and time,
 * open the pickers and tariff selection, and create the order at a given price.
 */
package org.ta.easy.activity.order_activity.orderConfirm;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.ta.easy.activity.order_activity.dialogs.SwitchPriceView;
import org.ta.easy.activity.order_activity.utilclass.ProposePrice;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

public interface FPresenterOrderConfirm {
    void setRequestInvoice(boolean requre);
    void setRequestRateSelection(boolean requre);
    void doStart(TaxiServiceSettings settings, TaxiServiceTariffs tariffs, Order order, boolean isRequre, int typeCar);
    void queryget_price(SwitchPriceView view, Context ctx, AlertDialog[] ad, AlertDialog.Builder builder, ProposePrice proposePrice);
    /**
     * The final price travels as its own argument, next to the Order it is created for.
     */
    void doActionCreateOrder(double price, Order order);
    void doSaveSelectedTime(int h, int m);
    void doSaveSelectedDate(int y, int m, int d);
    void doSetNowData();
    void doOpenDatePicker(PreOrderTime time);
    void doOpenDatePicker2(PreOrderTime time, TextView field);
    void doOpenTariffsSelection2(TaxiServiceTariffs tariffs);
    void queryCalc_Suma();
    void queryCalc_Suma_by_Tariff();
}
