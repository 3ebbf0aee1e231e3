/*
 * Defines the local "messages" SQLite table: its column names, the content URI that observers use
 * for it, and the DDL run when the database is first built or moved to a new version. onCreate
 * writes the current schema, whose primary key is the pair of message text and time. onUpgrade
 * picks, by target version, which drop-and-recreate steps to run. Instances are built by the
 * schema maps in SQLiteBase and SQLiteContentProvider, which route create, upgrade, query and
 * write calls here by table name.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MessagesTable extends SQLiteTableProvider {

    /**
     * Same authority string that SQLiteContentProvider registers its URIs under, so CONTENT_URI
     * resolves to that provider.
     */
    public static final String AUTHORITY = "taxi.waysmart.provider";
    protected static final String TABLE_NAME = "messages";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
    private static final String TAG = "MessageTable";

    /**
     * Package-private, so only code in this package, such as the two schema maps, can create the
     * table object.
     */
    MessagesTable() {
        super(TABLE_NAME, true);
    }

    /**
     * Returns a fresh array on each call. Cursor column indexes follow this order, so ORDER_ID is
     * column 5 and IMG_LNK is column 6. ROWID and the deprecated SERVICE are left out.
     */
    public static String[] getProjection(){
        return new String[]{
                Columns.ID,
                Columns.TITLE,
                Columns.MESSAGE,
                Columns.TIME,
                Columns.TYPE,
                Columns.ORDER_ID,
                Columns.IMG_LNK
        };
    }

    public static String getTableName(){
        return TABLE_NAME;
    }

    private static final String TRIGGER = "prevent_duplicate_keys";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a file that already holds the table without failing.
        // Under the composite key, two rows may share srv_id (which defaults to 0) but not the
        // same message text with the same time. BINARY collation compares raw bytes, so texts that
        // differ only in letter case count as distinct keys.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                "[" + Columns.ID + "]  INTEGER NOT NULL DEFAULT (0)," +
                "[" + Columns.TITLE + "] TEXT," +
                "[" + Columns.MESSAGE + "] TEXT," +
                "[" + Columns.TIME + "] INTEGER NOT NULL," +
                "[" + Columns.TYPE + "] INTEGER(1), " +
                "[" + Columns.IMG_LNK + "] TEXT," +
                "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through on purpose: each version applies all later schema steps
        switch (newVersion){
            // The switch is on the target version, not the old one. Cases 2 and 4 stop at the
            // break after the version 4 schema, while cases 5 through 23 run down to the final
            // schema under case 22/23. Every step drops the table first, so stored messages are
            // lost on any matched target. Targets with no case here, such as 3 or 17, reach
            // default and leave the table unchanged. Example: target 16 runs the 16/21 step, then
            // the 22/23 step, and ends with the same columns and key that onCreate builds.
            case 2:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
            case 4:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
                break;
            // Only this schema has the SERVICE column; falling through into case 11 drops the
            // table and rebuilds it without that column.
            case 5:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.SERVICE + "] INTEGER NOT NULL," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
            case 11:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
            case 15:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL);");
            case 16:
            case 21:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "] INTEGER NOT NULL," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL, " +
                        "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
            // This schema matches onCreate's table. The DROP just above is what lets a plain
            // CREATE without IF NOT EXISTS succeed. The 0 defaults let inserts omit srv_id and
            // ord.
            case 22:
            case 23:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0)," +
                        "[" + Columns.TITLE + "] TEXT," +
                        "[" + Columns.MESSAGE + "] TEXT," +
                        "[" + Columns.TIME + "] INTEGER NOT NULL," +
                        "[" + Columns.TYPE + "] INTEGER(1)," +
                        "[" + Columns.IMG_LNK + "] TEXT," +
                        "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                        "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY));");
                break;
            // Targets 0 and 1 only log, then fall into default and leave the table as it is.
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
            default:
                break;
        }
    }

    @Override
    public Uri getBaseUri() {
        // Used by SQLiteContentProvider as the URI it notifies after insert and bulkInsert on this
        // table.
        return CONTENT_URI;
    }

    /**
     * Column names shared by the DDL, the projection and callers' selection strings.
     */
    public interface Columns {
        String ID = "srv_id";
        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        String ORDER_ID = "ord";
        String IMG_LNK= "ilink";
        /**
         * Names SQLite's implicit rowid, which exists because the table is not declared WITHOUT
         * ROWID. SQLiteContentProvider filters on it for messages/<number> queries.
         */
        String ROWID = "rowid";
        /**
         * Appears only in the version 5 schema.
         */
        @Deprecated String SERVICE = "taxi";
    }
}
