package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;

// The last service list received (JSON), one row
public class ServicesTable extends SQLiteTableProvider {

    public ServicesTable() {
        super("services", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [services] ([_id] INTEGER PRIMARY KEY, [json] TEXT);");
    }
}
