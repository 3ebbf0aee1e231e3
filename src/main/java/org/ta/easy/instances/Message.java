/*
 * Represents a push message, built from a push data map, a database row or a Parcel, and able to
 * become database values and a notification Intent. The map constructor parses the string values
 * and derives the numeric type from the raw type text, while the Cursor constructor takes only the
 * stored columns. getContentValues and the Cursor constructor share one column layout, and
 * writeToParcel and the Parcel constructor share one field order.
 */
package org.ta.easy.instances;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.ta.easy.activity.Loader;

public class Message implements Parcelable {
    public final static String ACTION = "ACTION_PUSH_NOTIFICATION";

    private final String _title;
    private final String _message;
    private String _raw_type = "";
    private final int _id_taxi;
    private final int _type;
    private final long _time;
    private final int _order_id;
    private final String _image;
    /**
     * _sound and _inform are filled only by the map and Parcel constructors; a message read from a
     * Cursor has a null sound and inform 0.
     */
    private String _sound;
    private int _inform;

    private Message(int idtaxi, String title, String message, long time, int type, int order, String img)
    {
        _id_taxi = idtaxi;
        _title = title;
        _message = message;
        _type = type;
        _time = time;
        _order_id = order;
        _image = img;
    }
    /** DataBase **/
    public ContentValues getContentValues() {
        // Stores seven columns; sound, raw type and inform are not saved, so they are lost when
        // the message is read back through the Cursor constructor.
        final ContentValues values = new ContentValues();
        values.put("srv_id", _id_taxi);
        values.put("title", _title);
        values.put("message", _message);
        values.put("time", _time);
        values.put("type", _type);
        values.put("ord", _order_id);
        values.put("ilink", _image);
        return values;
    }

    public Message(Cursor cursor) {
        // Expects columns 0 to 6 to be srv_id, title, message, time, type, ord and ilink, matching
        // the keys getContentValues writes.
        this(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
    }

    /**
     * Absent, null or empty entries fall back to defaults: -1 for id, 0 for order and inform, the
     * current time for time and empty strings for text. A present but non-numeric id, order, time
     * or inform makes the parse call throw NumberFormatException.
     */
    public Message(Map<String, String> data, String title) {
        _title = title;
        _message = checkMap(data, "body") ? data.get("body") : "";
        _sound = checkMap(data, "sound") ? data.get("sound") : "";
        _image = checkMap(data, "img") ? data.get("img") : "";
        _raw_type = checkMap(data, "type") ? data.get("type") : "";
        _id_taxi = checkMap(data, "id") ? Integer.parseInt(data.get("id")) : -1;
        _order_id = checkMap(data, "order") ? Integer.parseInt(data.get("order")) : 0;
        // Must run after _raw_type is assigned above, since massageType reads it.
        _type = massageType();
        _time = checkMap(data, "time") ? Long.parseLong(data.get("time")) : System.currentTimeMillis();
        _inform = checkMap(data, "inform") ? Integer.parseInt(data.get("inform")) : 0;
    }

    private boolean checkMap(Map<String, String> map, String key) {
        return map.containsKey(key) && map.get(key) != null && !map.get(key).isEmpty();
    }

    public String getTitle() {
        return _title;
    }

    public String getMessage() {
        return _message;
    }

    public int getOrderId() {
        return _order_id;
    }

    public Uri getSound(Context context) {
        return Uri.parse(String.format("%s://%s/raw/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, context.getPackageName(), _sound));
    }

    public String getSound() {
        return _sound;
    }

    public String getImage() {
        return _image;
    }

    public int getType() {
        return _type;
    }

    public int getTypeOrderInform() {
        return _inform;
    }

    /**
     * Maps "notification" to 0, "status" to 1 and "promo" to 2; any other text, including the
     * empty default, gives -1.
     */
    private int massageType() {
        switch (_raw_type) {
            case "notification": return 0;
            case "status": return 1;
            case "promo": return 2;
            default: return -1;
        }
    }

    public Intent getNotificationIntent(Context context) {
        Class<?> activity = Loader.class;
        // Opens the activity named under "activity" in the "settingService" preferences; an absent
        // or empty name, or a class that cannot be found, falls back to Loader.
        SharedPreferences sPref = context.getSharedPreferences("settingService", Context.MODE_PRIVATE);
        String activityService = sPref.getString("activity", null);
        if(activityService != null && !activityService.isEmpty()) {
            try {
                activity = Class.forName(activityService);
            } catch (ClassNotFoundException e) {
                activity = Loader.class;
            }
        }

        switch (_type) { // as massageType() gave it: a message from the database has no raw type
            case 1: case 0: // status, notification
                return new Intent(context, activity).setFlags(1124597760).setAction(ACTION);
        }
        // Promo (2) and unknown (-1) types get no Intent, so callers receive null.
        return null;
    }

    public boolean hasSound() {
        return _sound != null && !_sound.isEmpty();
    }

    @Override
    public String toString() {
        return String.format("title: %s message: %s sound: %s type: %s", _title, _message, _sound, _raw_type);
    }

    /** Parcelable **/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeString(dest, _title);
        writeString(dest, _message);
        writeString(dest, _sound);
        writeString(dest, _image);
        writeString(dest, _raw_type);
        dest.writeInt(_order_id);
        dest.writeInt(_id_taxi);
        dest.writeInt(_type);
        dest.writeLong(_time);
        dest.writeInt(_inform);
    }

    protected Message(Parcel in) {
        _title = readString(in);
        _message = readString(in);
        _sound = readString(in);
        _image = readString(in);
        _raw_type = readString(in);
        _order_id = in.readInt();
        _id_taxi = in.readInt();
        _type = in.readInt();
        _time = in.readLong();
        _inform = in.readInt();
    }

    /**
     * Reads the length-prefixed UTF-8 form written by writeString; a null written earlier reads
     * back as an empty string.
     */
    private String readString(Parcel in) {
        int length = in.readInt();
        byte[] buffer = new byte[length];
        in.readByteArray(buffer);
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * Writes the UTF-8 byte count and then the bytes; null is written the same way as an empty
     * string.
     */
    private void writeString(Parcel dest, String str) {
        if (str != null) {
            byte[] buffer = str.getBytes(StandardCharsets.UTF_8);
            dest.writeInt(buffer.length);
            dest.writeByteArray(buffer);
        } else {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        public Message createFromParcel(Parcel source) { return new Message(source); }
        public Message[] newArray(int size) { return new Message[size]; }
    };
}
