/*
 * Older SQLiteOpenHelper for the same taxiadmin.db file at version 23. It gives direct,
 * table-name-based access to the tables without going through a ContentProvider. A static map from
 * table name to table object decides which table handles each call. Create and upgrade fan out to
 * all five tables inside one transaction. The query and write methods look the table up, reject
 * unknown names, reject write actions on entries whose isTable() is false, and then hand over a
 * readable or writable database. Unlike SQLiteContentProvider's helper, it passes the target
 * version to each table's onUpgrade only once.
 */
package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class SQLiteBase extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteBase";
    private static final String DATABASE_NAME = "taxiadmin.db";
    /**
     * Matches the version in SQLiteContentProvider, which opens the same file. SQLiteOpenHelper
     * compares this value with the version stored in the file to choose between onCreate and
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * Keys are the names callers pass to query, insert and the other methods. The map is filled
     * once, when the class loads. Its table objects are separate instances from those in
     * SQLiteContentProvider's map.
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();

    static {
        SCHEMA.put("services", new ServicesTable());
        SCHEMA.put("user", new UserTable());
        SCHEMA.put(MessagesTable.TABLE_NAME, new MessagesTable());
        SCHEMA.put("settings", new SettingsTable());
        SCHEMA.put("companies", new CompanyTable());
    }

    SQLiteBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static int getDatabaseVersion(){
        return DATABASE_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A single transaction means a failure in any table's DDL rolls back all five.
        // setTransactionSuccessful is reached only if every create returned normally.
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
        // Each table gets newVersion in one call. For example, an upgrade from 21 to 23 makes
        // MessagesTable run only its 22/23 step.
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

    /**
     * Names absent from SCHEMA are skipped without error.
     */
    private void doTableCreate(String table, SQLiteDatabase db) {
        if (SCHEMA.containsKey(table)) {
            SQLiteTableProvider tableProvider = SCHEMA.get(table);
            if (tableProvider != null) tableProvider.onCreate(db);
        }
    }

    private void doTableUpgrade(String table, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SCHEMA.containsKey(table)) {
            SQLiteTableProvider tableProvider = SCHEMA.get(table);
            if (tableProvider != null) tableProvider.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Unknown names throw SQLiteException. There is no isTable check here, so query works on any
     * registered entry.
     */
    public Cursor query(final String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        return tableProvider.query(getReadableDatabase(), columns, selection, selectionArgs, orderBy);
    }

    /**
     * Only java.sql.SQLException, a checked exception the table method declares, is caught: it is
     * logged and 0 is returned. Unchecked exceptions, such as Android's SQLiteException, pass
     * through to the caller.
     */
    public int bulkInsert(final String tableName, ContentValues values[]) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + tableName);
        int res = 0;
        try {
            res = tableProvider.bulkInsert(getWritableDatabase(), values);
        }catch (SQLException e){
            Log.e(TAG, "" + e.getMessage());
        }
        return res;
    }

    public long insert(final String tableName, ContentValues values) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'insert' is unacceptable on " + tableName);
        // -1 is returned when a caught exception stops the insert.
        long res = -1;
        try {
            res = tableProvider.insert(getWritableDatabase(), values);
        }catch (SQLException e){
            Log.e(TAG, "" + e.getMessage());
        }
        return res;
    }

    public long replace(final String tableName, ContentValues values) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'replace' is unacceptable on " + tableName);
        // 0 is returned when a caught exception stops the replace.
        long res = 0;
        try {
            res = tableProvider.replace(getWritableDatabase(), values);
        }catch (SQLException e){
            Log.e(TAG, "" + e.getMessage());
        }
        return res;
    }

    public int delete(final String tableName, String selection, String[] selectionArgs) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'delete' is unacceptable on " + tableName);
        // Unlike insert and replace, delete and update catch nothing, so any exception from the
        // table reaches the caller.
        return tableProvider.delete(getWritableDatabase(), selection, selectionArgs);
    }

    public int update(final String tableName, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteTableProvider tableProvider = SCHEMA.get(tableName);
        if (tableProvider==null) throw new SQLiteException("No such table " + tableName);
        if (!tableProvider.isTable()) throw new SQLiteException("The action 'update' is unacceptable on " + tableName);

        return tableProvider.update(getWritableDatabase(), values, selection, selectionArgs);
    }

    public long getDatabaseSize(Context context){
        // Size in bytes of the main database file only. File.length gives 0 if the file does not
        // exist yet.
        return context.getDatabasePath(DATABASE_NAME).length();
    }

}
