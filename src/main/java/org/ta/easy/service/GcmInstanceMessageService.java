/*
 * Receives Firebase push traffic. When the token is refreshed, it is saved under "messages" in the
 * "settingService" preferences and sent to the server through UpdatePushToken. Each incoming
 * message is wrapped in a Message. A message whose type is not 1 is stored in the local database
 * and shown as notification 7878. A type-1 message is shown as notification 8888, but only while
 * the "inorder" flag is false; StatusObserver writes that flag while it tracks an order. In every
 * case, the customer and company rows for the stored "id" are then handed to PushCallback with the
 * message.
 */
package org.ta.easy.service;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.ta.easy.R;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.PushCallback;
import org.ta.easy.queries.api.UpdatePushToken;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.Notify;
import org.ta.easy.utils.base.BaseHelper;

public class GcmInstanceMessageService extends FirebaseMessagingService {



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences confService = getSharedPreferences("settingService", MODE_PRIVATE);

        confService.edit()
                .putString("messages", token)
                .apply();

        // The token is stored locally before it is sent, so the saved copy exists even if the
        // server call does not succeed.
        new UpdatePushToken(new Options(TaxiService.getInstance(), Customer.getInstance()), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        if (remoteMessage != null) {
            Message message = new Message(remoteMessage.getData(), getString(R.string.app_name));

            SharedPreferences confService = getSharedPreferences("settingService", MODE_PRIVATE);
            BaseHelper baseHelper = new BaseHelper(getApplicationContext());

            if(message.getType() != 1){
                long pushID = baseHelper.addMessage(message.getContentValues());

                // The notification and the "pushid" record depend on the insert returning a
                // positive row id, so a failed insert produces neither.
                if (pushID > 0) {
                    confService.edit()
                            .putLong("pushid", pushID)
                            .apply();

                    new Notify(getBaseContext())
                            .addContent(message)
                            .addNotifyId(7878)
                            .show();
                }

            } else {
                // While an order is active, StatusObserver's own notification already shows its
                // status, so type-1 pushes are suppressed.
                if(!confService.getBoolean("inorder", false)){
                    new Notify(getBaseContext())
                            .addContent(message)
                            .addNotifyId(8888)
                            .show();
                }
            }

            // A missing "id" defaults to 0, which is still passed to both lookups.
            int id = confService.getInt("id", 0);
            Customer singleCustomer = baseHelper.getCustomer(id);
            TaxiService taxiService = baseHelper.getCompanies(id);

            new PushCallback(taxiService, singleCustomer, message);
        }
    }

}
