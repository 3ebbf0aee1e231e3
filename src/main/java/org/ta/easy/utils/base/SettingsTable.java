package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;

// JSON of the service "info", "setup" and "tariff" by name (val)
public class SettingsTable extends SQLiteTableProvider {

    public SettingsTable() {
        super("settings", true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [settings] ([val] TEXT PRIMARY KEY, [title] TEXT);");
    }
}
