/*
 * Declares the "companies" table, which is created only when absent.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;

// The known services (see TaxiService.getContentValues)
public class CompanyTable extends SQLiteTableProvider {

    public CompanyTable() {
        super("companies", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srv_id is the primary key, so BaseHelper.put keeps one setting row per service.
        db.execSQL("CREATE TABLE IF NOT EXISTS [companies] ([srv_id] INTEGER PRIMARY KEY, [setting] TEXT);");
    }
}
