/*
 * Stores one finished trip: date and time strings, durations, the route addresses, distance,
 * price, car and driver details, the GPS track, tariff ids and a car type. Instances are built in
 * one step by the full constructor or rebuilt from a Parcel, and the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. Most fields are final; only the id, date
 * and time can change afterwards through setters.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class History implements Parcelable {
    private long _id;

    private String _date;
    private String _time;
    /**
     * Boxed so that a missing value can be carried; writeValue and readValue keep a null across a
     * Parcel.
     */
    private final Long _generalTime;
    private final Long _waitingTime;

    /**
     * Both constructors replace this initializer, as they do the one on _car_type, so it only
     * shows the starting type.
     */
    private List<AddressPush> _roads = new ArrayList<>();

    private final double _distance;
    private final long _driverWaite;
    private final String _price;

    private final String _gosNumber;
    private final String _color;
    private final String _auto;
    private final String _nameDriver;
    private final String _imgAuto;
    private final String _imgDriver;

    private List<LatLng> _track = new ArrayList<>();
    private List<Integer> _tariffs = new ArrayList<>();

    private int _car_type = -1;

    /**
     * Keeps the road and track lists as given, so later changes by the caller show up here, but
     * copies the tariffs into a new list; a null tariffs list throws a NullPointerException.
     */
    public History(long id, String date, String time, Long generalTime, Long waitingTime, List<AddressPush> road, double distance, long driverWaite, String price, String gosNumber, String color, String auto, String nameDriver, String imgAuto, String imgDriver, List<LatLng> track, List<Integer> tariffs, int car_type) {
        _id = id;
        _date = date;
        _time = time;
        _generalTime = generalTime;
        _waitingTime = waitingTime;
        _roads = road;
        _distance = distance;
        _driverWaite = driverWaite;
        _price = price;
        _gosNumber = gosNumber;
        _color = color;
        _auto = auto;
        _nameDriver = nameDriver;
        _imgAuto = imgAuto;
        _imgDriver = imgDriver;
        _track = track;
        _tariffs = new ArrayList<>(tariffs);
        _car_type = car_type;
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getDate() {
        return _date;
    }

    public void setDate(String date) {
        _date = date;
    }

    public String getTime() {
        return _time;
    }

    public void setTime(String _time) {
        this._time = _time;
    }

    /**
     * Unboxes the stored Long, so it needs a non-null general time, while getWaitingTime returns
     * the boxed value and may return null.
     */
    public long getGeneralTime() {
        return _generalTime;
    }

    public Long getWaitingTime() {
        return _waitingTime;
    }

    /**
     * Returns the live list; changes made through it alter this trip.
     */
    public List<AddressPush> getRoads() {
        return _roads;
    }

    /**
     * Throws IndexOutOfBoundsException when ind is negative or not less than the number of roads.
     */
    public AddressPush getRoads(int ind) {
        return _roads.get(ind);
    }

    public double getDistance() {
        return _distance;
    }

    public long getDriverWaite() {
        return _driverWaite;
    }

    public String getPrice() {
        return _price;
    }

    public String getGosNumber() {
        return _gosNumber;
    }

    public String getColor() {
        return _color;
    }

    public String getAuto() {
        return _auto;
    }

    public String getImgAuto() {
        return _imgAuto;
    }

    public String getImgDriver() {
        return _imgDriver;
    }

    public List<LatLng> getTrack() {
        return _track;
    }

    public int getCarType() { return _car_type; }

    public List<Integer> getTariffs() {
        return _tariffs;
    }

    @Override
    public String toString() {
        return "History{" +
                "id=" + _id +
                ", date='" + _date + '\'' +
                ", time='" + _time + '\'' +
                ", generalTime=" + _generalTime +
                ", waitingTime=" + _waitingTime +
                ", routes=" + _roads +
                ", distance=" + _distance +
                ", driverWaite=" + _driverWaite +
                ", price='" + _price + '\'' +
                ", gosNumber='" + _gosNumber + '\'' +
                ", color='" + _color + '\'' +
                ", auto='" + _auto + '\'' +
                ", name='" + _nameDriver + '\'' +
                ", imgCar='" + _imgAuto + '\'' +
                ", imgDriver='" + _imgDriver + '\'' +
                ", track=" + _track +
                '}';
    }

    /** Parcelable **/
    private History(Parcel in) {
        // Each read mirrors one write in writeToParcel at the same position, for example the two
        // readValue calls match the two writeValue calls for the durations; adding a field on one
        // side only shifts every later read.
        _id = in.readLong();
        _date = in.readString();
        _time = in.readString();
        _generalTime = (Long) in.readValue(Long.class.getClassLoader());
        _waitingTime = (Long) in.readValue(Long.class.getClassLoader());
        // A fresh list is passed because readTypedList fills the list it is given, building each
        // entry with AddressPush.CREATOR.
        _roads = new ArrayList<>();
        in.readTypedList(_roads, AddressPush.CREATOR);
        _distance = in.readDouble();
        _driverWaite = in.readLong();
        _price = in.readString();
        _gosNumber = in.readString();
        _color = in.readString();
        _auto = in.readString();
        _nameDriver = in.readString();
        _imgAuto = in.readString();
        _imgDriver = in.readString();
        _track = new ArrayList<>();
        in.readTypedList(_track, LatLng.CREATOR);
        _tariffs = new ArrayList<>();
        // Tariffs were written with writeList, so they are read back with readList and the Integer
        // class loader rather than a typed creator.
        in.readList(_tariffs, Integer.class.getClassLoader());
        _car_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(_date);
        dest.writeString(_time);
        dest.writeValue(_generalTime);
        dest.writeValue(_waitingTime);
        // Typed lists write each element without its class name, so the reader must know
        // AddressPush and LatLng; tariffs use writeList, which stores each Integer with a type
        // tag.
        dest.writeTypedList(_roads);
        dest.writeDouble(_distance);
        dest.writeLong(_driverWaite);
        dest.writeString(_price);
        dest.writeString(_gosNumber);
        dest.writeString(_color);
        dest.writeString(_auto);
        dest.writeString(_nameDriver);
        dest.writeString(_imgAuto);
        dest.writeString(_imgDriver);
        dest.writeTypedList(_track);
        dest.writeList(_tariffs);
        dest.writeInt(_car_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {
        public History createFromParcel(Parcel source) {
            return new History(source);
        }

        public History[] newArray(int size) {
            return new History[size];
        }
    };

    @Override
    public int hashCode() {
        return 0;
    }
}
