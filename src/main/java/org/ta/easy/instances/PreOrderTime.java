/*
 * Holds the date and time of a scheduled order together with a flag that tells a scheduled order
 * from an immediate one. The time can be read back as epoch milliseconds or as formatted text. It
 * is Parcelable, so Order can carry it between components.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PreOrderTime implements Parcelable {
    /**
     * Preorder date and time; the month is 1-based.
     * <em>atNow()</em> resets all fields and turns the preorder into an immediate order.
     */
    private boolean _IsPreOrder = false;
    private int _Hour;
    private int _Minute;
    private int _Day;
    private int _Month;
    private int _Year;

    public PreOrderTime() {
    }

    /**
     * Sets the flag together with all five fields; the single-field setters below leave the flag
     * unchanged.
     */
    public void setPreOrderTime(int _Hour, int _Minute, int _Day, int _Month, int _Year) {
        this._IsPreOrder = true;
        this._Hour = _Hour;
        this._Minute = _Minute;
        this._Day = _Day;
        this._Month = _Month;
        this._Year = _Year;
    }

    public boolean isPreOrder() {
        return _IsPreOrder;
    }

    public void setHour(int _Hour) {
        this._Hour = _Hour;
    }

    public void setMinute(int _Minute) {
        this._Minute = _Minute;
    }

    public int getDay() {
        return _Day;
    }

    public void setDay(int _Day) {
        this._Day = _Day;
    }

    public int getMonth() {
        return _Month;
    }

    public void setMonth(int _Month) {
        this._Month = _Month;
    }

    public int getYear() {
        return _Year;
    }

    public void setYear(int _Year) {
        this._Year = _Year;
    }

    /**
     * Builds the instant in the device's default time zone. The month is shifted down by one
     * because Calendar counts months from 0, so month 3 becomes Calendar index 2, which is March.
     * Seconds and milliseconds are set to zero, so two equal times give equal results. Calendar is
     * lenient by default, so out-of-range values roll over: minute 75 becomes the next hour plus
     * 15 minutes.
     */
    public long getInMilliseconds() {
        Calendar _itemPlanTime = Calendar.getInstance();
        _itemPlanTime.set(_Year, _Month - 1, _Day, _Hour, _Minute, 0);
        _itemPlanTime.set(Calendar.MILLISECOND, 0);
        return _itemPlanTime.getTime().getTime();
    }

    /**
     * Returns this same instance so calls can be chained. Order.cleanAll calls it to reset its
     * preorder in place.
     */
    public PreOrderTime atNow() {
        this._IsPreOrder = false;
        this._Hour = 0;
        this._Minute = 0;
        this._Day = 0;
        this._Month = 0;
        this._Year = 0;

        return PreOrderTime.this;
    }

    @Override
    public String toString() {
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return pattern.format(getInMilliseconds());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the flag as 1 or 0, then hour,
     * minute, day, month and year. Any other value for the flag reads as false.
     */
    private PreOrderTime(Parcel in) {
        _IsPreOrder = (in.readInt() == 1);
        _Hour = in.readInt();
        _Minute = in.readInt();
        _Day = in.readInt();
        _Month = in.readInt();
        _Year = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_IsPreOrder ? 1 : 0);
        parcel.writeInt(_Hour);
        parcel.writeInt(_Minute);
        parcel.writeInt(_Day);
        parcel.writeInt(_Month);
        parcel.writeInt(_Year);
    }

    public static final Creator<PreOrderTime> CREATOR = new Creator<PreOrderTime>() {
        @Override
        public PreOrderTime createFromParcel(Parcel in) {
            return new PreOrderTime(in);
        }

        @Override
        public PreOrderTime[] newArray(int size) {
            return new PreOrderTime[size];
        }
    };
}
