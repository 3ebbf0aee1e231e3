/*
 * Tells the taxi service that a push message was received, sending the customer's credentials and
 * the message type. The reply and any I/O failure are ignored, since onParse and onError do
 * nothing.
 */
package org.ta.easy.queries.api;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

public class PushCallback extends OkAsyncQuery {

    public PushCallback(TaxiService service, Customer customer, Message message) {
        Uri.Builder builder = service.getServiceUri()
                .appendQueryParameter("command", "callback_push")
                .appendQueryParameter("phone", customer.getPhone())
                .appendQueryParameter("code", customer.getCode())
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("push_type", String.valueOf(message.getType()));
        // Only messages of type 1 carry order details: the order id, and the value from
        // getTypeOrderInform sent as id_sound.
        if (message.getType() == 1) {
            builder.appendQueryParameter("id_order", String.valueOf(message.getOrderId()));
            builder.appendQueryParameter("id_sound", String.valueOf(message.getTypeOrderInform()));
        }
        builder.build();
        // getQuery receives the builder's string form rather than a Uri object.
        getQuery(builder.toString());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String ext, int code) {

    }

    @Override
    protected void onError(IOException e, int code) {

    }
}
