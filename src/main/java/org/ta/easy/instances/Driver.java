/*
 * Models a driver on top of the inherited car position, filled from one of two JSON layouts or
 * rebuilt from a Parcel. Both JSON constructors let CarPosition parse the object first and then
 * read the driver's own keys. The Parcel path likewise lets the parent read and write its fields
 * before the driver fields, so both sides must keep the same order. Strings go through a private
 * length-prefixed UTF-8 format, and two drivers count as equal when their phone strings match.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.ta.easy.utils.UIUtil;

public class Driver extends CarPosition implements Parcelable {
    private String _imageDriver = "";
    private String _driverName = "";
    private String _phone = "";
    private String _call_sign = "";
    private double rate;
    private boolean blocked;
    private long lastJobDate;

    public Driver() {
    }

    /**
     * Reads the layout that names the driver "name" and the photo "img_driver"; missing keys fall
     * back to empty strings, 0 or false. Unlike the other JSON constructor, it then hands the car
     * type and the "img_car" value to the inherited update.
     */
    public Driver(int cartype, JSONObject point) {
        super(point);
        _phone = point.optString("phone", "");
        _imageDriver = point.optString("img_driver", "");
        _driverName = point.optString("name", "");
        _call_sign = point.optString("call", "");
        rate = point.optDouble("car_rate", 0);
        blocked = point.optBoolean("car_lock", false);
        lastJobDate = point.optLong("job_timestamp", 0);

        update(cartype, point.optString("img_car", ""));
    }

    /**
     * Reads the layout that uses "fio" for the name and "driver_image_url" for the photo; the
     * remaining keys match the other constructor, and the inherited update is not called here.
     */
    public Driver(JSONObject driver) {
        super(driver);
        _phone = driver.optString("phone", "");
        _imageDriver = driver.optString("driver_image_url", "");
        _driverName = driver.optString("fio", "");
        _call_sign = driver.optString("call", "");
        rate = driver.optDouble("car_rate", 0);
        blocked = driver.optBoolean("car_lock", false);
        lastJobDate = driver.optLong("job_timestamp", 0);
    }

    public void set_imageDriver(String _imageDrive) {
        this._imageDriver = _imageDrive;
    }

    public void set_driverName(String _driverName) {
        this._driverName = _driverName;
    }

    public void set_phone(String _phone) {
        this._phone = _phone;
    }

    public void set_call_sign(String _call_sign) {
        this._call_sign = _call_sign;
    }

    public void set_rate(double rate) {
        this.rate = rate;
    }

    public void set_blockede(boolean blocked) {
        this.blocked = blocked;
    }

    public void set_lastJobDate(long lastJobDate) {
        this.lastJobDate = lastJobDate;
    }

    public double getRate() {
        return rate;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * A missing "job_timestamp" defaults to 0, so 0 or any negative value yields an empty string
     * instead of a formatted date.
     */
    public String getLastTripTime() {
        if (lastJobDate <= 0)
            return "";
        return UIUtil.getFormattedTimeZoneDate(lastJobDate);
    }

    public String getDriverName() {
        return _driverName;
    }

    public boolean isPhoneEmpty() {
        return _phone == null || _phone.isEmpty();
    }

    public String getPhone() {
        return _phone;
    }

    public boolean isCallsignEmpty() {
        return _call_sign == null || _call_sign.isEmpty();
    }

    public String getCallsign() {
        return _call_sign;
    }

    public String getImageDriver() {
        return _imageDriver;
    }

    @Override
    public String toString() {
        return "Driver{" +
                "call='" + _call_sign + '\'' +
                ", phone='" + _phone + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Driver driver = (Driver) o;

        // Only the phone decides equality, so two objects with the same phone but different names
        // or call signs are equal.
        return _phone.equals(driver._phone);
    }

    /** Parcelable **/
    private Driver(Parcel in) {
        // The parent must consume its part first, because writeToParcel writes the parent's fields
        // before these; the rest follow in the same order.
        super(in);
        _imageDriver = readString(in);
        _driverName = readString(in);
        _phone = readString(in);
        _call_sign = readString(in);
        rate = in.readDouble();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        blocked = in.readByte() != 0;
        lastJobDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeString(dest, _imageDriver);
        writeString(dest, _driverName);
        writeString(dest, _phone);
        writeString(dest, _call_sign);
        dest.writeDouble(rate);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeLong(lastJobDate);
    }

    /**
     * Reads the int length written by writeString, sizes the buffer to it and lets readByteArray
     * fill it; a null written earlier comes back as an empty string.
     */
    private String readString(Parcel in) {
        int length = in.readInt();
        byte[] buffer = new byte[length];
        in.readByteArray(buffer);
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /**
     * Writes the UTF-8 byte count before the bytes, for example 4 and then 4 bytes for a
     * two-letter Cyrillic name; null is written as length 0 with an empty array, so after reading
     * it cannot be told apart from an empty string.
     */
    private void writeString(Parcel dest, String str) {
        if (str != null) {
            byte[] buffer = str.getBytes(StandardCharsets.UTF_8);
            dest.writeInt(buffer.length);
            dest.writeByteArray(buffer);
        } else {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        public Driver createFromParcel(Parcel source) {
            return new Driver(source);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
