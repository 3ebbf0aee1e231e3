/*
 * Holds a taxi service's tariff catalogue parsed from one JSON object. Entries of the "tarif"
 * array become Tariff objects and entries of "add_tariffs" become Additional objects. The raw JSON
 * text is kept so getContentValues can store it in a database row and the Cursor constructor can
 * rebuild the object from it. The outer class and both nested types are Parcelable, each writing
 * strings through a length-prefixed UTF-8 helper, and each Parcel constructor must read fields in
 * exactly the order its writeToParcel writes them.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class TaxiServiceTariffs implements Parcelable {

    /**
     * Both lists are filled once during construction, from JSON or from a Parcel, and the getters
     * return them directly, so callers share them and can modify them.
     */
    private final List<Tariff> _listTariff = new ArrayList<>();
    private final List<Additional> _listAdd = new ArrayList<>();
    /**
     * Raw JSON text of the source object; it is what gets stored and parcelled. It stays null with
     * the no-arg constructor.
     */
    private String json;

    public TaxiServiceTariffs() {
    }

    /**
     * A missing key or a non-array value gives an empty list, and array entries that are not JSON
     * objects are skipped. Example: {"tarif":[{"id":1,"car_type":"2"},5],"add_tariffs":[]} yields
     * one Tariff and no Additional.
     */
    public TaxiServiceTariffs(JSONObject json) {

        this.json = json.toString();

        JSONArray array_tariff = json.optJSONArray("tarif");
        JSONArray array_add = json.optJSONArray("add_tariffs");

        if (array_tariff != null && array_tariff.length() > 0) {
            for (int i = 0; i < array_tariff.length(); i++) {
                JSONObject jsonTariff = array_tariff.optJSONObject(i);
                if (jsonTariff != null) _listTariff.add(new Tariff(jsonTariff));
            }
        }
        if (array_add != null && array_add.length() > 0) {
            for (int i = 0; i < array_add.length(); i++) {
                JSONObject _jsonAdd = array_add.optJSONObject(i);
                if (_jsonAdd != null) _listAdd.add(new Additional(_jsonAdd));
            }
        }
    }

    /**
     * Expects column 0 of the current row to hold the JSON text saved by getContentValues; text
     * that is not a JSON object throws JSONException from the JSONObject constructor.
     */
    public TaxiServiceTariffs(Cursor cursor) throws JSONException {
        this(new JSONObject(cursor.getString(0)));
    }

    /**
     * Stores the marker "tariff" under "val" and the full JSON text under "title"; the Cursor
     * constructor parses that text back.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("val", "tariff");
        values.put("title", json);
        return values;
    }

    public List<Tariff> getTariffList() {
        return _listTariff;
    }

    /**
     * Scans every tariff and compares its car_type string with the decimal form of car_type_id.
     * The last match wins, and with no match the first tariff is returned. Example: car types
     * "1","2","2" with id 2 give the third entry, and id 7 gives the first. The list must not be
     * empty, because element 0 is read before the scan.
     */
    public Tariff getTariff(int car_type_id) {
        Tariff tariff = _listTariff.get(0);
        for (int i = 0; i < _listTariff.size(); i++) {
            if (_listTariff.get(i).getCarType().equals(String.valueOf(car_type_id)))
                tariff = _listTariff.get(i);
        }
        return tariff;
    }

    public List<Additional> getAdditionalList() {
        return _listAdd;
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing.
     */
    public Additional getAdditional(int position) {
        return position >= 0 && position < _listAdd.size() ? _listAdd.get(position) : null;
    }

    /**
     * Android unparcels this type through this static field, which delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TaxiServiceTariffs> CREATOR = new Parcelable.Creator<TaxiServiceTariffs>() {
        @Override
        public TaxiServiceTariffs createFromParcel(Parcel source) {
            return new TaxiServiceTariffs(source);
        }

        @Override
        public TaxiServiceTariffs[] newArray(int size) {
            return new TaxiServiceTariffs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is json, tariffs, then additionals, and the Parcel constructor reads them back in
     * that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeString(dest, json);
        dest.writeTypedList(_listTariff);
        dest.writeTypedList(_listAdd);
    }

    /**
     * The lists are final and start empty, so readTypedList appends into them, building each
     * element through the nested type's CREATOR.
     */
    private TaxiServiceTariffs(Parcel in) {
        json = readString(in);
        in.readTypedList(_listTariff, Tariff.CREATOR);
        in.readTypedList(_listAdd, Additional.CREATOR);
    }

    /**
     * Reads the int length written by writeString, then exactly that many bytes, and decodes them
     * as UTF-8.
     */
    private String readString(Parcel in) {
        byte[] bytes = new byte[in.readInt()];
        in.readByteArray(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A null string is written as length 0 with an empty array, so it reads back as an empty
     * string, not null. The length counts UTF-8 bytes, not characters: "é" is written as length 2.
     */
    private void writeString(Parcel parcel, String string) {
        if (string != null) {
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(0);
            parcel.writeByteArray(new byte[0]);
        }
    }

    /**
     * One extra charge from the "add_tariffs" array, holding an id, a name, an amount read from
     * the "sum" key and a type code.
     */
    public static class Additional implements Parcelable {

        private final int _Id;
        private final String _name;
        private final double _value;
        private final int _type;

        /**
         * Absent keys default to id 0, sum 0 and type 0, and optString gives an empty name.
         */
        Additional(JSONObject json) {

            _Id = json.optInt("id", 0);
            _name = json.optString("name");
            _value = json.optDouble("sum", 0);
            _type = json.optInt("type", 0);
        }

        public int getId() {
            return _Id;
        }

        public String getName() {
            return _name;
        }

        public double getValue() {
            return _value;
        }

        /**
         * Only type code 1 counts as a percentage; the default 0 and any other code return false.
         */
        public boolean isPercents() {
            return _type == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Additional{" +
                    "id=" + _Id +
                    ", name='" + _name + '\'' +
                    ", value='" + _value + '\'' +
                    '}';
        }

        private String readString(Parcel in) {
            byte[] bytes = new byte[in.readInt()];
            in.readByteArray(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private void writeString(Parcel parcel, String string) {
            if (string != null) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                parcel.writeInt(bytes.length);
                parcel.writeByteArray(bytes);
            } else {
                parcel.writeInt(0);
                parcel.writeByteArray(new byte[0]);
            }
        }

        /**
         * The field order id, value, name, type must match the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this._Id);
            dest.writeDouble(this._value);
            writeString(dest, this._name);
            dest.writeInt(this._type);
        }

        Additional(Parcel in) {
            this._Id = in.readInt();
            this._value = in.readDouble();
            this._name = readString(in);
            this._type = in.readInt();
        }

        public static final Creator<Additional> CREATOR = new Creator<Additional>() {
            @Override
            public Additional createFromParcel(Parcel source) {
                return new Additional(source);
            }

            @Override
            public Additional[] newArray(int size) {
                return new Additional[size];
            }
        };
    }

    public static class Tariff implements Parcelable {

        private int _id;
        private String _name;
        private final String _carType;

        @Override
        public String toString() {
            return "Tariff{" +
                    "id=" + _id +
                    ", name='" + _name + '\'' +
                    ", carType='" + _carType + '\'' +
                    ", order_type_in_app='" + _order_type_in_app + '\'' +
                    ", _img='" + _img + '\'' +
                    ", _note='" + _note + '\'' +
                    ", _description='" + _description + '\'' +
                    '}';
        }

        private String _order_type_in_app;
        private String _img;
        private String _note;
        private String _description;

        /**
         * Absent keys give id 0, an empty name and car type, order_type_in_app "0", img "-1", and
         * an empty note and description.
         */
        Tariff(JSONObject json) {
            _id = json.optInt("id", 0);
            _name = json.optString("name");
            _carType = json.optString("car_type");
            _order_type_in_app = json.optString("order_type_in_app", "0");
            _img = json.optString("img", "-1");
            _note = json.optString("note", "");
            _description = json.optString("description", "");
        }

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            _id = id;
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String getCarType() {
            return _carType;
        }


        public String getOrder_type_in_app() {
            return _order_type_in_app;
        }

        public String getImg() {
            return _img;
        }

        public String getNote() {
            return _note;
        }

        public String getDescription() {
            return _description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // Only id, name and car type are parcelled
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this._id);
            writeString(dest, this._name);
            writeString(dest, this._carType);
        }

        /**
         * Reads id, name and car type in writeToParcel order; the other fields are not restored
         * and stay null.
         */
        protected Tariff(Parcel in) {
            this._id = in.readInt();
            this._name = readString(in);
            this._carType = readString(in);
        }

        private String readString(Parcel in) {
            byte[] bytes = new byte[in.readInt()];
            in.readByteArray(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        private void writeString(Parcel parcel, String string) {
            if (string != null) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                parcel.writeInt(bytes.length);
                parcel.writeByteArray(bytes);
            } else {
                parcel.writeInt(0);
                parcel.writeByteArray(new byte[0]);
            }
        }

        public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
            @Override
            public Tariff createFromParcel(Parcel source) {
                return new Tariff(source);
            }

            @Override
            public Tariff[] newArray(int size) {
                return new Tariff[size];
            }
        };
    }
}
