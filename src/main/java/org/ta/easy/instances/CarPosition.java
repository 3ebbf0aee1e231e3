/*
 * Holds one car's state for the map, filled from a server JSON object, from a Parcel or through
 * setters. writeToParcel and the Parcel constructor use the same field order, so a change to one
 * must be mirrored in the other. A negative vector marks an unknown bearing, which isTransfer
 * reports.
 */
package org.ta.easy.instances;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

// A car on the map: id, position, status (1 free, 2 busy, 3 rest), direction and the car itself
public class CarPosition {
    private int _id;
    private int _status;
    private double _lat;
    private double _lng;
    /**
     * -1 marks no bearing; the no-arg constructor keeps it, so a new CarPosition reports
     * isTransfer true until setVector is called.
     */
    private float _vector = -1;
    private String _model = "";
    private String _color = "";
    private String _number = "";
    private String _imageCar = "";

    public CarPosition() {
    }

    /** Server: id, lat, lng, status, vector (bearing, may be absent), model, color, number, car_image_url **/
    public CarPosition(JSONObject car) {
        _id = car.optInt("id", 0);
        _lat = car.optDouble("lat", 0);
        _lng = car.optDouble("lng", 0);
        // An absent status defaults to 1, while an absent id, lat or lng defaults to 0.
        _status = car.optInt("status", 1);
        // An absent vector gives -1, the no-bearing mark.
        _vector = (float) car.optDouble("vector", -1);
        _model = car.optString("model", "");
        _color = car.optString("color", "");
        _number = car.optString("number", "");
        _imageCar = car.optString("car_image_url", "");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value.
     */
    protected CarPosition(Parcel in) {
        _id = in.readInt();
        _status = in.readInt();
        _lat = in.readDouble();
        _lng = in.readDouble();
        _vector = in.readFloat();
        _model = in.readString();
        _color = in.readString();
        _number = in.readString();
        _imageCar = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeInt(_status);
        dest.writeDouble(_lat);
        dest.writeDouble(_lng);
        dest.writeFloat(_vector);
        dest.writeString(_model);
        dest.writeString(_color);
        dest.writeString(_number);
        dest.writeString(_imageCar);
    }

    // the car image of the car type
    public void update(int carType, String imageCar) {
        _imageCar = imageCar;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng from the stored lat and lng on each call.
        return new LatLng(_lat, _lng);
    }

    public void setLat(double lat) {
        _lat = lat;
    }

    public void setLng(double lng) {
        _lng = lng;
    }

    public float getVector() {
        return _vector;
    }

    /**
     * Takes an int, so a fractional bearing can't be set this way; a negative value marks the
     * bearing unknown again.
     */
    public void setVector(int vector) {
        _vector = vector;
    }

    // no bearing known: the marker turns along its move
    public boolean isTransfer() {
        // For example, -1 from an absent server vector gives true, while 0 (north) gives false.
        return _vector < 0;
    }

    public String getModelCar() {
        return _model;
    }

    public String getColor() {
        return _color;
    }

    public String getNumber() {
        return _number;
    }

    public String getImageCar() {
        return _imageCar;
    }
}
