/*
 * Base class for the tables. A subclass supplies its name and CREATE statement, and the query,
 * insert, replace, bulkInsert, delete and update methods run the matching SQLiteDatabase call on
 * that name. insert, replace and bulkInsert turn Android's unchecked SQL exception into a checked
 * java.sql.SQLException, so callers have to handle it.
 */
package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

// One table of the base "taxiadmin.db" (used by SQLiteContentProvider and SQLiteBase)
public abstract class SQLiteTableProvider {
    private final String mName;
    private final boolean mIsTable;

    public SQLiteTableProvider(String name, boolean isTable) {
        mName = name;
        mIsTable = isTable;
    }

    public abstract void onCreate(SQLiteDatabase db);

    // tables without a schema history are only created when missing
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public Uri getBaseUri() {
        return Uri.parse("content://" + MessagesTable.AUTHORITY + "/" + mName);
    }

    public boolean isTable() {
        return mIsTable;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String selection, String[] args, String orderBy) {
        return db.query(mName, columns, selection, args, null, null, orderBy);
    }

    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        try {
            return db.insertOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            // Keeps the Android exception as the cause, so its message and stack survive the
            // wrapping.
            throw new SQLException(e.getMessage(), e);
        }
    }

    public long replace(SQLiteDatabase db, ContentValues values) throws SQLException {
        try {
            // On a key conflict, the old row is deleted and values are inserted in its place.
            return db.replaceOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        // One transaction covers all rows: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every row back.
        db.beginTransaction();
        try {
            for (ContentValues v : values) insert(db, v);
            db.setTransactionSuccessful();
            // Returns the number of values given, which equals the rows inserted, since any
            // failure throws instead.
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    public int delete(SQLiteDatabase db, String selection, String[] args) {
        return db.delete(mName, selection, args);
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] args) {
        return db.update(mName, values, selection, args);
    }
}
