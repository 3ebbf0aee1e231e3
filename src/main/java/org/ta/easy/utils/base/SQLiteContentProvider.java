package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {
    private static final String TAG = "SQLiteContentProvider";
    private static final String DATABASE_NAME = "taxiadmin.db";
    private static final int DATABASE_VERSION = 23;
    private Context mContext;
    /**
     * Static, and replaced on each onCreate. SQLiteOpenHelper opens the database file only on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    private static SQLiteOpenHelper mHelper;

    // STATICS
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();

    static {
        SCHEMA.put("services", new ServicesTable());
        SCHEMA.put("user", new UserTable());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put("settings", new SettingsTable());
        SCHEMA.put("companies", new CompanyTable());
    }

    // AUTHORITY
    public static final String AUTHORITY = "taxi.waysmart.provider";

    // TABLES URI CONSTS
    private static final int SERVICES = 101;
    private static final int USER = 102;
    private static final int MESSAGES = 103;
    private static final int SETTINGS = 104;
    private static final int COMPANIES = 105;
    private static final int AUTH = 100;

    private static final UriMatcher uriMatcher;

    public static final String SERVICES_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String USERS_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String MESSAGES_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String SETTINGS_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String COMPANY_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);


    static {
        // NO_MATCH is the code returned for any URI not added below.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "services", SERVICES);
        uriMatcher.addURI(AUTHORITY, "user", USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.TABLE_NAME, MESSAGES);
        uriMatcher.addURI(AUTHORITY, "settings", SETTINGS);
        uriMatcher.addURI(AUTHORITY, "companies", COMPANIES);
        // "#" matches one numeric segment, so messages/42 also yields MESSAGES and resolves to the
        // same table. hasID then picks out the number. Only messages is registered with this id
        // form.
        uriMatcher.addURI(AUTHORITY, MessagesTable.TABLE_NAME + "/#", MESSAGES);
    }

    static final String GLOB_TABLES_ID = "_id";
    static final String GLOB_TABLES_ROWID = "rowid";

    /**
     * Throws instead of returning null, so every CRUD method fails on an unknown URI before
     * touching the database.
     */
    private static String getTableName(Uri uri) {
        int code = uriMatcher.match(uri);
        switch (code) {
            case SERVICES: return "services";
            case USER: return "user";
            case MESSAGES: return MessagesTable.TABLE_NAME;
            case SETTINGS:return "settings";
            case COMPANIES: return "companies";
        }
        throw new SQLiteException("Unknown URI " + uri + " with match " + code);
    }

    /**
     * True only for exactly two path segments whose second is all digits; messages/42 gives
     * segments "messages" and "42". Among the URIs the matcher accepts, only messages/# produces
     * true.
     */
    private static boolean hasID(Uri uri) {
        return uri.getPathSegments() != null && uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        // messages and messages/# both return the same directory type. An unmatched URI throws
        // IllegalStateException, a different type from the one getTableName throws.
        int code = uriMatcher.match(uri);
        switch (code) {
            case SERVICES: return SERVICES_MIME_TYPE;
            case USER: return USERS_MIME_TYPE;
            case MESSAGES: return MESSAGES_MIME_TYPE;
            case SETTINGS:return SETTINGS_MIME_TYPE;
            case COMPANIES: return COMPANY_MIME_TYPE;
        }
        throw new IllegalStateException("Unknown URI " + uri + " with match " + code);
    }


    @Override
    public boolean onCreate() {
        // Any failure while building the helper is rethrown as SQLiteException, so this method
        // never returns false.
        try {
            mContext = getContext();
            mHelper = new SQLiteOpenHelperImpl(getContext());
            return true;
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tname = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tname);

        if (tableProvider == null) throw new SQLiteException("No such table " + tname);
        // For messages/42, the caller's selection and arguments are replaced by rowid=? with "42",
        // not combined with it.
        if (hasID(uri)) {
            selectionArgs = new String[] {uri.getLastPathSegment()};
            selection = GLOB_TABLES_ROWID + "=?";
        }

        Cursor cursor = tableProvider.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, sortOrder);
        // Registers the cursor for changes on the request URI. delete and update notify that same
        // URI.
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tname = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tname);

        if (tableProvider == null) throw new SQLiteException("No such table " + tname);
        if (!tableProvider.isTable())
            throw new SQLiteException("The action 'insert' is unacceptable on " + tname);
        // -1 marks "not inserted". It stays -1 when a caught SQLException or any other exception
        // interrupts the insert.
        long id = -1;
        try {
            id = tableProvider.insert(mHelper.getWritableDatabase(), values);
        }catch (SQLException e){
            Log.e(TAG, "" + e.getMessage());
        } finally {
            // Runs even when an exception escapes, but notifies only after a successful insert.
            // The notification goes to the table's base URI, not the request URI.
            if (id != -1) mContext.getContentResolver().notifyChange(tableProvider.getBaseUri(), null);
        }
        // For example, id 7 on .../messages returns .../messages/7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id); // null: not inserted
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tname = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tname);

        if (tableProvider == null) throw new SQLiteException("No such table " + tname);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'delete' is unacceptable on " + tname);
        // In the id form, delete and update filter on the GLOB_TABLES_ID column, whereas query
        // filters on rowid. The caller's own selection is discarded.
        if (hasID(uri)) {
            selectionArgs = new String[] {uri.getLastPathSegment()};
            selection = GLOB_TABLES_ID + "=?";
        }

        int res = tableProvider.delete(mHelper.getWritableDatabase(), selection, selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (res > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tname = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tname);

        if (tableProvider == null) throw new SQLiteException("No such table " + tname);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'update' is unacceptable on " + tname);
        if (hasID(uri)) {
            selectionArgs = new String[] {uri.getLastPathSegment()};
            selection = GLOB_TABLES_ID + "=?";
        }

        int res = tableProvider.update(mHelper.getWritableDatabase(), values, selection, selectionArgs);
        // As in delete, a zero count sends no notification.
        if (res > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return res;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tname = getTableName(uri);
        SQLiteTableProvider tableProvider = SCHEMA.get(tname);

        if (tableProvider == null) throw new SQLiteException("No such table " + tname);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + tname);

        // Zero rows or a caught exception returns before the notification below. In the catch, res
        // is still 0 because the assignment never completed.
        int res = 0;
        try {
            res = tableProvider.bulkInsert(mHelper.getWritableDatabase(), values);
            if (res <= 0) {
                return res;
            }
        }catch (SQLException e){
            Log.e(TAG, "" + e.getMessage());
            return res;
        }

        // One notification covers the whole batch, sent to the table's base URI.
        mContext.getContentResolver().notifyChange(tableProvider.getBaseUri(), null);
        return res;
    }

    /**
     * Opens the same file at the same version as SQLiteBase; both create and upgrade run inside a
     * single transaction.
     */
    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        SQLiteOpenHelperImpl(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                doTableCreate("services", db);
                doTableCreate("user", db);
                doTableCreate(MessagesTable.TABLE_NAME, db);
                doTableCreate("settings", db);
                doTableCreate("companies", db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("TEST", "onUpgrade: ver:" + oldVersion + " to: " + newVersion);
            db.beginTransaction();
            try {
                doTableUpgrade("services", db, oldVersion, newVersion);
                doTableUpgrade("user", db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.TABLE_NAME, db, oldVersion, newVersion);
                doTableUpgrade("settings", db, oldVersion, newVersion);
                doTableUpgrade("companies", db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private void doTableCreate(String table, SQLiteDatabase db) {
            if (SCHEMA.containsKey(table)) {
                SQLiteTableProvider tableProvider = SCHEMA.get(table);
                if (tableProvider != null) tableProvider.onCreate(db);
            }
        }

        /**
         * Calls the table once for each version from oldVersion to newVersion inclusive, passing
         * that version as the target and keeping oldVersion unchanged. Example, 20 to 23 for
         * MessagesTable: 20 hits default, 21 runs the 16/21 and 22/23 steps, and 22 and 23 each
         * rerun the 22/23 step. The table ends on the final schema, and each table is called
         * newVersion - oldVersion + 1 times.
         */
        private void doTableUpgrade(String table, SQLiteDatabase db, int oldVersion, int newVersion) {
            if (SCHEMA.containsKey(table)) {
                SQLiteTableProvider tableProvider = SCHEMA.get(table);
                if (tableProvider != null)
                    for (int i = oldVersion; i <= newVersion; i++) {
                        tableProvider.onUpgrade(db, oldVersion, i);
                    }
            }

        }
    }
}
