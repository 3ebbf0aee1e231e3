package org.ta.easy.utils.net;

// Command "get_driver_location_by_order": where the driver of the order is (DriverInfoLocation JSON)
public class Get_Driver_Location {
    private final OkAsyncPost mPost;

    public interface CustomCallback extends OkAsyncPost.CustomCallback {}

    public Get_Driver_Location(String serviceUrl, int idTaxi, String phone, String code, int idOrder) {
        mPost = Get_Order.orderPost("get_driver_location_by_order", serviceUrl, idTaxi, phone, code, idOrder, null);
    }

    public void getDriver(CustomCallback callback) {
        mPost.doRequest(callback);
    }
}
