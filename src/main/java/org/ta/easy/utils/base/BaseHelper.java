/*
 * Wraps a ContentResolver over the "services", "companies", "user" and "settings" tables and the
 * messages table, all addressed as content URIs. Writes go through put, an update-or-insert keyed
 * by one column. Reads turn the first row, or every row, of a cursor into Customer, TaxiService,
 * settings or Message objects. Most reads fall back to an empty object when no row matches;
 * getInfo and getMessage can return null.
 */
package org.ta.easy.utils.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.bd.Taxi;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Message;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

import java.util.ArrayList;
import java.util.List;

// Reads and writes the app data through SQLiteContentProvider
public class BaseHelper {
    private static final String TAG = "BaseHelper";
    private final Context mContext;
    private final ContentResolver mResolver;

    public BaseHelper(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    private static Uri uri(String table) {
        // Builds a table's URI from the provider authority followed by "/" and the table name,
        // such as "/user".
        return Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/" + table);
    }

    // update the row chosen by key, or insert it
    private void put(String table, String key, ContentValues values) {
        // values must contain key, because its value selects the row. If update touches no row,
        // the same values are inserted: for srv_id 5, the first call inserts and later calls
        // overwrite that row.
        String[] args = {values.getAsString(key)};
        if (mResolver.update(uri(table), values, key + "=?", args) == 0) mResolver.insert(uri(table), values);
    }

    private Cursor query(String table, String[] columns, String key, Object value) {
        // A null key means no WHERE clause, so every row is returned; otherwise value is bound in
        // its String form.
        return mResolver.query(uri(table), columns, key == null ? null : key + "=?",
                key == null ? null : new String[]{String.valueOf(value)}, null);
    }

    /* Service list */

    public void SaveServiceListJson(String json) {
        ContentValues values = new ContentValues();
        // The list always lives in the single row with _id 1, so each save replaces the previous
        // one.
        values.put("_id", 1);
        values.put("json", json);
        put("services", "_id", values);
        try {
            // The raw list is saved before parsing, so a malformed list is still stored. Each
            // element with a "$json" string is then kept in companies under its "_id"; elements
            // without one are skipped.
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject service = e.getAsJsonObject();
                if (!service.has("$json")) continue;
                ContentValues company = new ContentValues();
                company.put("srv_id", service.get("_id").getAsInt());
                company.put("setting", service.get("$json").getAsString());
                put("companies", "srv_id", company);
            }
        } catch (RuntimeException e) {
            // A parse error, such as a non-array list or a missing _id, stops the loop; companies
            // already stored stay.
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public String OpenServiceListJson() {
        try (Cursor c = query("services", new String[]{"json"}, "_id", 1)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        }
        // "-1" is returned when there is no row or its json is null.
        return "-1";
    }

    public List<TaxiService> getCompanies() {
        List<TaxiService> list = new ArrayList<>();
        try (Cursor c = query("companies", new String[]{"srv_id", "setting"}, null, null)) {
            while (c != null && c.moveToNext()) {
                TaxiService service = company(c);
                // Rows whose setting fails to parse are left out instead of failing the whole
                // list.
                if (service != null) list.add(service);
            }
        }
        return list;
    }

    public TaxiService getCompanies(int id) {
        try (Cursor c = query("companies", new String[]{"srv_id", "setting"}, "srv_id", id)) {
            if (c != null && c.moveToFirst()) {
                TaxiService service = company(c);
                if (service != null) return service;
            }
        }
        // An empty TaxiService is returned for an unknown id or an unparseable setting.
        return new TaxiService();
    }

    private TaxiService company(Cursor c) {
        try {
            // Column 1 is setting: its JSON is read as Taxi and wrapped in TaxiService, and null
            // is returned on the listed parse errors.
            return new TaxiService(new Gson().fromJson(c.getString(1), Taxi.class));
        } catch (JsonSyntaxException | NullPointerException | NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
    }

    /* Clients */

    public Customer getCustomer(int serviceId) {
        try (Cursor c = query("user", new String[]{"srv_id", "phone", "code", "name", "fam", "otch", "email"}, "srv_id", serviceId)) {
            if (c != null && c.moveToFirst()) return new Customer(c);
        }
        // An empty Customer is returned when the service has no stored client.
        return new Customer();
    }

    public void addUser(int serviceId, Customer customer) {
        put("user", "srv_id", customer.getContentValues(serviceId));
    }

    // the client kept in the preferences by older versions ("phone", "code")
    public Customer addExistUser(SharedPreferences settingService) {
        Customer customer = new Customer();
        customer.setPhone(settingService.getString("phone", ""));
        customer.setCode(settingService.getString("code", ""));
        // Only a known client is stored, under the service id from the "id" preference (0 if
        // absent); the customer is returned either way.
        if (customer.isCustomerKnown()) addUser(settingService.getInt("id", 0), customer);
        return customer;
    }

    /* Settings of the current service: rows {val: "info"|"setup"|"tariff", title: json} */

    public void addSettings(ContentValues values) {
        // values must hold "val", the row name such as "setup"; a later call with the same val
        // overwrites that row.
        put("settings", "val", values);
    }

    private Cursor setting(String val) {
        return query("settings", new String[]{"title"}, "val", val);
    }

    public TaxiServiceSettings getSettings() {
        try (Cursor c = setting("setup")) {
            if (c != null && c.moveToFirst()) return new TaxiServiceSettings(c);
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return new TaxiServiceSettings();
    }

    public TaxiServiceInfo getInfo() {
        try (Cursor c = setting("info")) {
            if (c != null && c.moveToFirst()) return new TaxiServiceInfo(mContext, c);
            // With no stored info row, the info is built from an empty JSON object.
            return new TaxiServiceInfo(mContext, new JSONObject());
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
            // Unlike the other setting reads, a JSONException yields null here, so callers must
            // check for it.
            return null;
        }
    }

    public TaxiServiceTariffs getTariffs() {
        try (Cursor c = setting("tariff")) {
            if (c != null && c.moveToFirst()) return new TaxiServiceTariffs(c);
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return new TaxiServiceTariffs();
    }

    /* Push messages */

    // returns the row id of the message, -1 if it was not stored
    public long addMessage(ContentValues values) {
        Uri row = mResolver.insert(MessagesTable.CONTENT_URI, values);
        // parseId reads the id at the end of the returned row URI.
        return row == null ? -1 : ContentUris.parseId(row);
    }

    public Message getMessage(long rowId) {
        try (Cursor c = mResolver.query(ContentUris.withAppendedId(MessagesTable.CONTENT_URI, rowId), MessagesTable.getProjection(),
                null, null, null)) {
            if (c != null && c.moveToFirst()) return new Message(c);
        }
        // null when no row has that id.
        return null;
    }

    // serviceId -1: the messages of all services
    public List<Message> getMessages(int serviceId) {
        List<Message> list = new ArrayList<>();
        // Any other id selects the rows whose MessagesTable.Columns.ID equals serviceId.
        try (Cursor c = serviceId == -1
                ? query(MessagesTable.getTableName(), MessagesTable.getProjection(), null, null)
                : query(MessagesTable.getTableName(), MessagesTable.getProjection(), MessagesTable.Columns.ID, serviceId)) {
            while (c != null && c.moveToNext()) list.add(new Message(c));
        }
        return list;
    }
}
