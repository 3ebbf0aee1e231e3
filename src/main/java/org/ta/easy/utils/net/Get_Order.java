/*
 * Builds the "get_order" request; through orderPost it also builds the JSON body shared by the
 * other order commands. The caller then starts the request with a callback.
 */
package org.ta.easy.utils.net;

import org.json.JSONException;
import org.json.JSONObject;

// Command "get_order": the order as OrderInfo JSON
public class Get_Order {
    private final OkAsyncPost mPost;

    public interface CustomCallback extends OkAsyncPost.CustomCallback {}

    public Get_Order(String serviceUrl, int idTaxi, String phone, String code, int idOrder) {
        mPost = orderPost("get_order", serviceUrl, idTaxi, phone, code, idOrder, null);
    }

    public void getOrders(CustomCallback callback) {
        mPost.doRequest(callback);
    }

    // JSON POST {command, id_taxi, phone, code, id_order[, extra fields]} to the service
    static OkAsyncPost orderPost(String command, String serviceUrl, int idTaxi, String phone, String code, int idOrder,
                                 JSONObject body) {
        OkAsyncPost post = new OkAsyncPost(serviceUrl);
        post.addHeader("Content-Type", "application/json");
        try {
            // An extra body keeps its own fields, but command, id_taxi, phone, code and id_order
            // are set last and overwrite the same keys; a null phone or code removes that key.
            if (body == null) body = new JSONObject();
            body.put("command", command).put("id_taxi", idTaxi).put("phone", phone).put("code", code).put("id_order", idOrder);
        } catch (JSONException ignored) {
        }
        post.addBodyString(body.toString());
        return post;
    }
}
