/*
 * Callback contract for clients bound to StatusObserver. It re-declares the three
 * CheckStatusOrder.OnStatusOrderListener callbacks, which ManageTimerHandler calls on the main
 * looper.
 */
package org.ta.easy.service;

import org.ta.easy.activity.pending.clas.driverinfoloc.DriverInfoLocation;
import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.queries.api.CheckStatusOrder;

public interface OnStatusObserverListener extends CheckStatusOrder.OnStatusOrderListener {
    @Override
    void onStatusChange(OrderStatus status, boolean evaluate);

    @Override
    void DriverInfoRoad(DriverInfoLocation list);

    @Override
    void updateOrder(OrderInfo orderInfo);
}
