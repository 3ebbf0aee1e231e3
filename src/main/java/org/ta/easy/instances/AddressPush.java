/*
 * Mutable address value that the app passes between components as a Parcelable. It holds the text
 * parts of an address (city, street, house, entrance, point and so on) with their coordinates, and
 * it can be filled from a reverse-geocode result or a favorite entry; both paths also store a
 * NewGeocode snapshot tagged with the TaxiService api. The text getters turn null into "", so
 * callers can compare without null checks. placeConstructor builds a two-line label from these
 * parts, and writeToParcel and the private Parcel constructor must keep the same field order.
 */
package org.ta.easy.instances;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ta.easy.fav_adapter.GetFavoriteAddress2;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

public class AddressPush implements Parcelable  {
    /**
     * Each constant's ordinal indexes the two-element label in placeConstructor: POINT returns
     * text[0] and ADDRESS returns text[1], so reordering the constants swaps the lines.
     */
    public enum Place{
        POINT,ADDRESS
    }
    /**
     * The text fields start as "", so an instance made by a short constructor never parcels null
     * for a part it did not set.
     */
    private String _PlaceId = "";
    private String _OneStr = "";
    private String _Country = "";
    private String _City = "";
    private String _Street = "";
    private String _House = "";
    private String _Entrance = "";
    private String _Housing = "";
    private String _Room = "";
    private String _Point = "";
    private String _PostalCode = "";
    private String _PlaceName="";
    private double _Latitude = 0.0;
    private double _Longitude = 0.0;
    /**
     * Only the copy and Parcel constructors assign this; it is parcelled and appears in toString.
     */
    private double _Rating;
    private int _DistanceToPoint;
    private int dataType;
    /**
     * The geocode snapshot; it is null until setAddressNew or one of the two fill methods runs.
     */
    NewGeocode newGeocode;



    public AddressPush() {
    }

    public void set_PlaceName(String _PlaceName) {
        this._PlaceName = _PlaceName;
    }

    public String get_PlaceName() {
        return _PlaceName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A string written as null comes
     * back as "". Gson writes a null snapshot as "null" and reads that back as null, so a missing
     * snapshot survives the round trip.
     */
    private AddressPush(Parcel parcel) {
        _PlaceId = readString(parcel);
        _OneStr = readString(parcel);
        _Country = readString(parcel);
        _City = readString(parcel);
        _Street = readString(parcel);
        _House = readString(parcel);
        _Entrance = readString(parcel);
        _Housing = readString(parcel);
        _Room = readString(parcel);
        _Point = readString(parcel);
        _PostalCode = readString(parcel);
        _Latitude = parcel.readDouble();
        _Longitude = parcel.readDouble();
        _Rating = parcel.readDouble();
        _DistanceToPoint = parcel.readInt();
        dataType = parcel.readInt();
        _PlaceName = readString(parcel);
        newGeocode = new Gson().fromJson(readString(parcel), NewGeocode.class);
    }


    public AddressPush(String oneStr) {
        _OneStr = oneStr;
    }

    public AddressPush(String city, String street, double lat, double lon) {
        _City = city;
        _Street = street;
        _Latitude = lat;
        _Longitude = lon;
    }

    /**
     * Copies every field except _PlaceName and newGeocode, which keep their defaults of "" and
     * null.
     */
    protected AddressPush(AddressPush address) {
        _PlaceId = address._PlaceId;
        _OneStr = address._OneStr;
        _Country = address._Country;
        _City = address._City;
        _Street = address._Street;
        _House = address._House;
        _Entrance = address._Entrance;
        _Housing = address._Housing;
        _Room = address._Room;
        _Point = address._Point;
        _PostalCode = address._PostalCode;
        _Latitude = address._Latitude;
        _Longitude = address._Longitude;
        _Rating = address._Rating;
        _DistanceToPoint = address._DistanceToPoint;
        dataType = address.dataType;
    }

    public AddressPush(String city, String street, String house, String entrance, double lat, double lon) {
        this(city, street, lat, lon);
        _House = house;
        _Entrance = entrance;
    }

    public String getPlaceId() {
        return _PlaceId;
    }

    public void setPlaceId(String placeId) {
        _PlaceId = placeId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getOneStr() {
        return _OneStr;
    }

    public void setOneStr(String _OneStr) {
        this._OneStr = _OneStr;
    }

    /**
     * Gives "" for both null and empty, so callers never need to check for null.
     */
    public String getCity() {
        if (_City != null) {
            if (!_City.isEmpty())
                return _City;
        }
        return "";
    }

    public void setCity(String _City) {
        this._City = _City;
    }

    /**
     * getCity never returns null, so this is true only when the city is non-empty.
     */
    public boolean isCityExist() {
        return getCity() != null && !getCity().isEmpty();
    }

    /**
     * The comparison ignores case, e.g. "Kyiv" against "KYIV" gives false. A null argument also
     * makes this return true.
     */
    public boolean checkCityNoEquals(String _City) {
        return !getCity().equalsIgnoreCase(_City);
    }

    public String getStreet() {
        if (_Street != null)
            if (!_Street.isEmpty())
                return _Street;
        return "";
    }

    public void setStreet(String _Street) {
        this._Street = _Street;
    }

    /**
     * Also treats the literal text "null" as no street, so a value that arrived as that word is
     * not shown.
     */
    public boolean isStreetExist() {
        return getStreet() != null && !getStreet().equals("null") && !getStreet().isEmpty();
    }

    public String getHouse() {
        if (_House != null)
            if (!_House.isEmpty())
                return _House;
        return "";
    }

    public void setHouse(String _House) {
        this._House = _House;
    }

    public boolean isHouseExist() {
        return getHouse() != null && !getHouse().equals("null") && !getHouse().isEmpty();
    }

    /**
     * Copies city, street, house, coordinates and place name from the result's geocode, then
     * stores a new snapshot holding the same Geocode object, not a copy. The result's getGeocode()
     * and getCoords() must be non-null.
     */
    public void SetAddressNew_add(MapReverseGeocodeV2 mapRGV2) {
        _City = mapRGV2.getGeocode().getCity();
        setStreet(mapRGV2.getGeocode().getStreet());
        setHouse(mapRGV2.getGeocode().getHome());
        setLatitude(mapRGV2.getGeocode().getCoords().getLat());
        setLongitude(mapRGV2.getGeocode().getCoords().getLng());
        set_PlaceName(mapRGV2.getGeocode().getPlaceName());


        NewGeocode addressNew = new NewGeocode();
        addressNew.setApi(String.valueOf(TaxiService.getInstance().getApi()));

        MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
        mapReverseGeocodeV2.setGeocode(mapRGV2.getGeocode());
        mapReverseGeocodeV2.setMain(mapRGV2.getMain());
        mapReverseGeocodeV2.setSecondary(mapRGV2.getSecondary());
        mapReverseGeocodeV2.setPlaceId(mapRGV2.getPlaceId());

        addressNew.setMapReverseGeocodeV2(mapReverseGeocodeV2);
        setAddressNew(addressNew);

    }

    /**
     * Fills this object from a favorite's address in the same way as SetAddressNew_add. A favorite
     * and a geocoded pick therefore end up in the same shape, including the api-tagged snapshot.
     */
    public void AddressFav_add(GetFavoriteAddress2 mapRGV2) {
        setCity(mapRGV2.getAddress().getGeocode().getCity());
        setStreet(mapRGV2.getAddress().getGeocode().getStreet());
        setHouse(mapRGV2.getAddress().getGeocode().getHome());
        setLatitude(mapRGV2.getAddress().getGeocode().getCoords().getLat());
        setLongitude(mapRGV2.getAddress().getGeocode().getCoords().getLng());
        set_PlaceName(mapRGV2.getAddress().getGeocode().getPlaceName());


        NewGeocode addressNew = new NewGeocode();
        addressNew.setApi(String.valueOf(TaxiService.getInstance().getApi()));

        MapReverseGeocodeV2 mapReverseGeocodeV2 = new MapReverseGeocodeV2();
        mapReverseGeocodeV2.setGeocode(mapRGV2.getAddress().getGeocode());
        mapReverseGeocodeV2.setMain(mapRGV2.getAddress().getMain());
        mapReverseGeocodeV2.setSecondary(mapRGV2.getAddress().getSecondary());
        mapReverseGeocodeV2.setPlaceId(mapRGV2.getAddress().getPlaceId());

        addressNew.setMapReverseGeocodeV2(mapReverseGeocodeV2);
        setAddressNew(addressNew);

    }

    public void setPostalCode(String _PostalCode) {
        this._PostalCode = _PostalCode;
    }

    public void setEntrance(String _Entrance) {
        this._Entrance = _Entrance;
    }

    public String getEntrance() {
        if (_Entrance != null) {
            if (!_Entrance.isEmpty())
                return _Entrance;
        }
        return "";
    }

    public void setHousing(String housing) {
        this._Housing = housing;
    }

    public String getHousing() {
        if (_Housing != null) {
            if (!_Housing.isEmpty())
                return _Housing;
        }
        return "";
    }

    public void setRoom(String room) {
        this._Room = room;
    }

    public String getRoom() {
        if (_Room != null) {
            if (!_Room.isEmpty())
                return _Room;
        }
        return "";
    }

    public String getPoint() {
        if (_Point != null) {
            if (!_Point.isEmpty())
                return _Point;
        }
        return "";
    }

    public void setPoint(String _Point) {
        this._Point = _Point;
    }

    /**
     * The trim() test also rejects a point made only of whitespace, e.g. "  " gives false.
     */
    public boolean isPointExist() {
        return getPoint() != null && !getPoint().isEmpty() && !getPoint().trim().isEmpty();

    }

    /**
     * Rounds to five decimals with Math.rint, which rounds ties to even. For example, 50.4501234
     * becomes 5045012.34, rint gives 5045012, and dividing gives 50.45012.
     */
    private double roundResult(double value) {
        return Math.rint(value * 100000) / 100000;
    }

    public double getLatitudeRound() {
        return roundResult(_Latitude);
    }

    public double getLatitude() {
        return _Latitude;
    }

    public void setLatitude(double _Latitude) {
        this._Latitude = _Latitude;
    }

    public double getLongitudeRound() {
        return roundResult(_Longitude);
    }

    public double getLongitude() {
        return _Longitude;
    }

    public LatLng getLatitudeLongitude() {
        return new LatLng(_Latitude, _Longitude);
    }

    public void setLongitude(double _Longitude) {
        this._Longitude = _Longitude;
    }

    public String getCountry() {
        if (_Country != null)
            if (!_Country.isEmpty())
                return _Country;
        return "";
    }

    public void setCountry(String country) {
        this._Country = country;
    }

    public int getDistanceToPoint() {
        return _DistanceToPoint;
    }

    public void setDistanceToPoint(int distanceToPoint) {
        this._DistanceToPoint = distanceToPoint;
    }

    @Override
    public String toString() {
        return "AddressPush{" +
                "oneStr='" + _OneStr + '\'' +
                ", country='" + _Country + '\'' +
                ", city='" + _City + '\'' +
                ", street='" + _Street + '\'' +
                ", house='" + _House + '\'' +
                ", entrance='" + _Entrance + '\'' +
                ", point='" + _Point + '\'' +
                ", latitude=" + _Latitude +
                ", longitude=" + _Longitude +
                ", rating=" + _Rating +
                ", data_type=" + dataType +
                '}';
    }

    /**
     * Runs a synchronous Geocoder lookup for at most one result. Returns that result, or null when
     * the list is empty or an IOException is thrown.
     */
    public Address getAddressByLatLang(LatLng postition, Context context) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> list_adress_start;
        try {
            list_adress_start = geocoder.getFromLocation(postition.latitude, postition.longitude, 1);
            if (list_adress_start.isEmpty()) {
                return null;
            }
            return list_adress_start.get(0);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the label for the requested line. For example, with no point, street "Main" and house
     * "5", POINT gives "Main 5" and ADDRESS gives "". When street, house, city, point and oneStr
     * are all empty and the coordinates are 50.4501234 and 30.5234, POINT gives "" and ADDRESS
     * gives "lat: 50.45012 lon: 30.5234".
     */
    public String placeConstructor(Place type) {

        String text[] = new String[2];

        // A non-blank point becomes the first line. The city is appended to the second line only
        // when the map type is not OSM and the city differs from the service city.
        if (isPointExist()) {

            text[0] = getPoint();

            if (isHouseExist())
                text[1] = String.format("%s %s", getStreet(), getHouse());
            else
                text[1] = getStreet();

            if (!TaxiService.getInstance().getSettings().getMapType().name().equals("OSM"))
                if (isCityExist()) {
                    if (checkCityNoEquals(TaxiService.getInstance().getCity())) {
                        text[1] = String.format("%s %s", text[1], this.getCity());
                    }
                }

        } else {
            if (isHouseExist())
                text[0] = String.format("%s %s", this.getStreet(), this.getHouse());
            else {
                text[0] = this.getStreet();
            }
            if (!TaxiService.getInstance().getSettings().getMapType().name().equals("OSM")) {
                if (isCityExist()) {
                    text[1] = this.getCity();
                }
            }

            if (!this.isHouseExist() && !this.isStreetExist() && !this.isCityExist()) {
                text[1] = String.format("lat: %1$s lon: %2$s", this.getLatitudeRound(), this.getLongitudeRound());
            }

        }
        // When no point or street gave text, the first line falls back to oneStr, and then to the
        // city on non-OSM maps. A null oneStr leaves the first line as "".
        if (text[0].equals("")) {
            text[1] = String.format("lat: %1$s lon: %2$s", this.getLatitudeRound(), this.getLongitudeRound());

            if (this.getOneStr() != null) {
                text[0] = this.getOneStr();
                if (TaxiService.getInstance().getSettings() != null) {
                    if (TaxiService.getInstance().getSettings().getMapType() != null) {
                        if (TaxiService.getInstance().getSettings().getMapType().name() != null) {
                            if (!TaxiService.getInstance().getSettings().getMapType().name().equals("OSM")) {
                                if (text[0].equals("")) {
                                    text[0] = this.getCity();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (text[1] == null) {
            text[1] = String.format("lat: %1$s lon: %2$s", this.getLatitudeRound(), this.getLongitudeRound());

        }

        // Whatever the second line held before, it is replaced here with the rounded coordinates
        // and then emptied when the first line has text. ADDRESS therefore returns either "" or
        // the coordinate line.
        text[1] = String.format("lat: %1$s lon: %2$s", this.getLatitudeRound(), this.getLongitudeRound());
        if (!text[0].equals("")) {
            text[1] = "";
        }
        return text[type.ordinal()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field; adding a field means
     * adding it at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeString(parcel, _PlaceId);
        writeString(parcel, _OneStr);
        writeString(parcel, _Country);
        writeString(parcel, _City);
        writeString(parcel, _Street);
        writeString(parcel, _House);
        writeString(parcel, _Entrance);
        writeString(parcel, _Housing);
        writeString(parcel, _Room);
        writeString(parcel, _Point);
        writeString(parcel, _PostalCode);
        parcel.writeDouble(_Latitude);
        parcel.writeDouble(_Longitude);
        parcel.writeDouble(_Rating);
        parcel.writeInt(_DistanceToPoint);
        parcel.writeInt(dataType);
        writeString(parcel, _PlaceName);
        writeString(parcel, new Gson().toJson(newGeocode));
    }

    /**
     * Reads the length prefix first, because readByteArray needs an array of exactly the written
     * length.
     */
    private String readString(Parcel parcel) {
        int length = parcel.readInt();
        byte[] bytes = new byte[length];
        parcel.readByteArray(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A null value is written as a zero-length array, so it reads back as "" and never as null.
     */
    private void writeString(Parcel parcel, String content) {
        if (content != null) {
            final byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(0);
            parcel.writeByteArray(new byte[0]);
        }
    }

    /**
     * Parcelable factory that Android uses to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<AddressPush> CREATOR = new Creator<AddressPush>() {
        @Override
        public AddressPush createFromParcel(Parcel in) {
            return new AddressPush(in);
        }

        @Override
        public AddressPush[] newArray(int size) {
            return new AddressPush[size];
        }
    };

    public NewGeocode getAddressNew() {
        return newGeocode;
    }

    public void setAddressNew(NewGeocode addressNew) {
        this.newGeocode = addressNew;
    }

}
