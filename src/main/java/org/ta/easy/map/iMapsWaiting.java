/*
 * Contract between the screen shown while an order waits for or follows a taxi and its presenter.
 * The presenter is started with an Order, then receives pause, stop and destroy calls, and pushes
 * order info, status changes and car details to the view. Car details, including GPS latitude and
 * longitude, travel as strings.
 */
package org.ta.easy.map;

import java.util.List;

import org.ta.easy.activity.pending.clas.orderinfo.OrderInfo;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;
import org.ta.easy.queries.api.utils.Options;

public interface iMapsWaiting {
    interface ActivityView {
        void showSearchingCar(int state);

        void InitBut(boolean exist_car);

        void UpdateOrder(OrderInfo order_info);

        void onChangeState(OrderStatus state);

        void doUpdateTaxiCarInfo(String num_taxi, String color, String car, String marka, String intemp_num, String time_last_update, String gpsLat_coordinate, String gpsLon_coordinate);

    }

    interface Presenter {

        void doStart(Order order);

        void height_mainlayout(float height);

        void doDestroy();

        void drawRoad(int status, float net_min, OrderStatus orderInfo);

        void UpdateOrderOpt(List<Integer> comms, double net_min);

        void GetOrderInfo(Options opts);

        void doPause();

        void doStop();

        void doOrderRemove(int status);
        
    }
}
