/*
 * Contract for the order-confirmation screen: showing or hiding fields, updating the route list
 * and the pre-order time, answering price proposals, opening the date picker, and reporting the
 * result of an order attempt.
 */
package org.ta.easy.activity.order_activity.orderConfirm;

import java.util.List;

import org.ta.easy.activity.order_activity.dialogs.SwitchPriceView;
import org.ta.easy.activity.order_activity.utilclass.ProposePrice;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.PreOrderTime;

public interface FOrderConfirmView {
    /**
     * The two results that doOrderAction can receive.
     */
    enum OrderAction { OPEN_ORDER, FAIL_ORDER }

    void doHideUsesVisa(boolean hide);
    void doUpdateAddressList(List<AddressPush> road);
    void doPreOrderFieldVisible(int visibility);
    void doInsertPreOrderToField(PreOrderTime time);
    void answerProporsePrise(float value, double basePrice, ProposePrice proposePrice, SwitchPriceView view);
    void doOrderAction(OrderAction action);
    void doDatePickerShow(FPresenterOrderConfirm presenter, int year, int month, int day);
    void setProposePrice(ProposePrice proposePrice);
    void get_pr_tar();
    void update_additional_text();
    // raw answers of get_price_by_tariffs / get_price, called on the HTTP thread
    void AnswerCalculateTariff_s(String answer);
    void AnswerCalculateTariff(String answer);
}
