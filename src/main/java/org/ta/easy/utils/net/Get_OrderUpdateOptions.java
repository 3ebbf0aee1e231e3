/*
 * Builds an "update_order" request whose body adds the cost and option ids to the common order
 * fields from Get_Order.orderPost.
 */
package org.ta.easy.utils.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// Command "update_order": new additional options (ids) and additional cost of the order
public class Get_OrderUpdateOptions {
    private final OkAsyncPost mPost;

    public interface CustomCallback extends OkAsyncPost.CustomCallback {}

    public Get_OrderUpdateOptions(String serviceUrl, int idTaxi, String phone, String code, int idOrder,
                                  List<Integer> options, double additionalCost) {
        JSONObject body = new JSONObject();
        try {
            // A NaN or infinite cost makes put throw, and the catch then leaves out both the cost
            // and the options.
            body.put("additional_cost", additionalCost);
            // A null list sends no "additional_options" key; a non-null list becomes a JSON array
            // of ids.
            if (options != null) body.put("additional_options", new JSONArray(options));
        } catch (JSONException ignored) {
        }
        mPost = Get_Order.orderPost("update_order", serviceUrl, idTaxi, phone, code, idOrder, body);
    }

    public void setUpdate(CustomCallback callback) {
        mPost.doRequest(callback);
    }
}
