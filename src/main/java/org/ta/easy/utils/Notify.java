/*
 * Builds and shows one notification on the "taxi" channel. Callers chain addContent and
 * addNotifyId, then call show, update or cancel. With a Service, show makes it the service's
 * foreground notification and auto-cancel is off; without one, it is posted through
 * NotificationManagerCompat. mId names the notification and is also the request code of its
 * PendingIntent.
 */
package org.ta.easy.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.ta.easy.R;
import org.ta.easy.instances.Message;

// Notification of the app; with a Service it keeps the service in the foreground
public class Notify {
    private static final String CHANNEL_ID = "taxi";
    private final Context mContext;
    private final Service mService;
    private NotificationCompat.Builder mBuilder;
    private int mId = 1;

    public Notify(Context context) {
        this(context, null);
    }

    public Notify(Context context, Service service) {
        mContext = context;
        mService = service;
        // Channels exist only from Android O; creating a channel that already exists with the same
        // values does nothing, so each constructor call can safely repeat it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        mBuilder = builder();
    }

    private NotificationCompat.Builder builder() {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_taxi)
                .setAutoCancel(mService == null);
    }

    public Notify addContent(Message message) {
        CharSequence text = Html.fromHtml(message.getMessage()); // as PushMessage shows it
        // Starts from a fresh builder, so content set before this call is dropped. Call
        // addNotifyId first, because pending reads mId at this point.
        mBuilder = builder().setContentTitle(message.getTitle()).setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pending(message.getNotificationIntent(mContext)));
        if (message.getSound() != null && !message.getSound().isEmpty())
            mBuilder.setSound(message.getSound(mContext));
        return this;
    }

    public Notify addContent(int title, int text) {
        return addContent(title, mContext.getString(text));
    }

    /**
     * Unlike addContent(Message), this changes the current builder and keeps its intent and style.
     */
    public Notify addContent(int title, String text) {
        mBuilder.setContentTitle(mContext.getString(title)).setContentText(text);
        return this;
    }

    public Notify addNotifyId(int id) {
        mId = id;
        return this;
    }

    public void show() {
        if (mService != null) mService.startForeground(mId, mBuilder.build());
        else NotificationManagerCompat.from(mContext).notify(mId, mBuilder.build());
    }

    // shows the notification again, opening intent on click
    public void update(Intent intent) {
        mBuilder.setContentIntent(pending(intent));
        show();
    }

    public void cancel() {
        NotificationManagerCompat.from(mContext).cancel(mId);
    }

    // none for a push that opens nothing (promo or unknown type)
    private PendingIntent pending(Intent intent) {
        // With FLAG_UPDATE_CURRENT, a later call with the same mId replaces the extras of the
        // earlier PendingIntent; FLAG_IMMUTABLE keeps receivers from altering it.
        return intent == null ? null : PendingIntent.getActivity(mContext, mId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
