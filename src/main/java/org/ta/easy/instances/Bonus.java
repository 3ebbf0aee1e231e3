/*
 * Read-only bonus operation parsed from a JSONObject. Each optX call supplies a default when its
 * key is missing: 0 for the numbers, and the empty string for "date_time". The getters turn the
 * raw values into display text.
 */
package org.ta.easy.instances;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;

import org.json.JSONObject;

public class Bonus {
    private final int idOrder;
    private final int operation_type;
    private final double count;
    private final String dataTime;
    private final long timestamp;

    public Bonus(JSONObject jsonBonus) {
        idOrder = jsonBonus.optInt("id_order", 0);
        operation_type = jsonBonus.optInt("operation_type", 0);
        count = jsonBonus.optDouble("count", 0);
        dataTime = jsonBonus.optString("date_time");
        timestamp = jsonBonus.optLong("timestamp", 0);
    }

    /**
     * Returns true only for operation type 0, and false for any other code.
     */
    public boolean getOperation_type() {
        return operation_type == 0;
    }

    /**
     * Formats with %s, which prints the double's Java text form, e.g. 5 gives "5.0".
     */
    public String getCount() {
        return String.format("%s", count);
    }

    public String getDataTime() {
        return getFormatDateTime();
    }

    /**
     * Treats the timestamp as seconds and multiplies by 1000 to get milliseconds for the
     * default-locale date-time format, e.g. 1000 becomes 1000000 ms. A timestamp of 0 returns the
     * raw "date_time" text instead.
     */
    public String getFormatDateTime() {
        if (timestamp == 0) {
            return dataTime;
        }
        Date date = new Date(new Timestamp(timestamp * 1000).getTime());
        return DateFormat.getDateTimeInstance().format(date);
    }

    @Override
    public String toString() {
        return "Bonus{" +
                "idOrder='" + idOrder + '\'' +
                ", operation_type='" + operation_type + '\'' +
                ", count='" + count + '\'' +
                ", dataTime='" + dataTime + '\'' +
                '}';
    }
}
