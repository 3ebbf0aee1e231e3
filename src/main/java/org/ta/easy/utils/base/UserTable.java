/*
 * Declares the "user" table of stored clients, which is created only when absent.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;

// The client of each service (see Customer.getContentValues)
public class UserTable extends SQLiteTableProvider {

    public UserTable() {
        super("user", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With srv_id as the primary key there is one client per service, so BaseHelper.addUser
        // overwrites rather than duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS [user] ([srv_id] INTEGER PRIMARY KEY, [phone] TEXT, [code] TEXT, "
                + "[name] TEXT, [fam] TEXT, [otch] TEXT, [email] TEXT);");
    }
}
