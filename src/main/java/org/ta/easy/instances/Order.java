package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.fav_adapter.Address;

/**
 * Order details kept in one shared instance, and also passed between components as a Parcelable
 * copy. The parcel constructor and writeToParcel must keep the same field order.
 */
public class Order implements Parcelable {
    /**
     * Created eagerly. getInstance always returns this same object, so a change made through one
     * caller is seen by every other caller.
     */
    private static final Order ourInstance = new Order();

    private int idOrder;
    private int idCar;
    private List<AddressPush> _road = new ArrayList<>();
    private OrderStatus _status;
    private AddressPush _tempAddress;
    private PaymentType _paymentType = PaymentType.CASH;
    private PreOrderTime _preOrderTime = new PreOrderTime();
    private ArrayList<LatLng> _route = new ArrayList<>();

    private Driver _driverModel;
    private String _tariff_car;
    private List<Integer> _add_tariff = new ArrayList<>();

    private String _date;
    private String _distance;
    private String _comment = "";
    private String _paymentNonce = "";
    private String _time;
    private long _generalTime;
    private int _timeOnPost;
    private double _cost;
    private double _priceFact;
    private double _distanceFact;
    private long _timeWaitFact;
    private boolean useBonus;

    /**
     * Package-private. It is neither parcelled nor copied by updateOrderInstance, so an Order
     * rebuilt from a parcel starts with an empty list here.
     */
    ArrayList<Address> addresses = new ArrayList<>();

    public Order() {
    }

    /**
     * @return Shared order instance
     */
    public static Order getInstance() {
        return ourInstance;
    }

    /**
     * Copies the state of object into the shared instance field by field. The road, route and
     * additional-tariff lists and the PreOrderTime are assigned by reference, not copied, so the
     * two orders then share them. _paymentNonce and addresses are left as they were.
     */
    public static void updateOrderInstance(Order object) {
        ourInstance._status = object.getStatus();
        ourInstance._paymentType = object.getPaymentType();
        ourInstance._road = object.getRoad();
        ourInstance._tempAddress = object.getTemp();
        ourInstance._preOrderTime = object.getPreOrderTime();
        // Reads the field directly because the getter is named get_route.
        ourInstance._route = object._route;
        ourInstance._driverModel = object.getDriverModel();
        ourInstance._tariff_car = object.getTariffCar();
        ourInstance._add_tariff = object.getTariffAdditional();
        ourInstance._date = object.getDate();
        ourInstance._distance = object.getDistance();
        ourInstance._comment = object.getComment();
        ourInstance._time = object.getTime();
        ourInstance._generalTime = object.getGeneralTime();
        ourInstance.idOrder = object.getIdOrder();
        ourInstance.idCar = object.idCar;
        ourInstance._timeOnPost = object.getTimeOnPost();
        ourInstance._cost = object.getCost();
        ourInstance._priceFact = object.getPriceFact();
        ourInstance._distanceFact = object.getDistanceFact();
        ourInstance._timeWaitFact = object.getTimeWaitFact();
        ourInstance.useBonus = object.isUseBonus();
    }

    /**
     * @return List of route points
     */
    public List<AddressPush> getRoad() {
        return _road;
    }

    /**
     * @param i Index of point in list
     * @return <code>AddressPush</code> in index <code>i</code> or new <code>AddressPush</code> if index <code>i</code> doesn't exist
     */
    public AddressPush getRoad(int i) {
        // When i is past the end, the new AddressPush is returned but not added to the list, so
        // writing to it does not change the road.
        return isRoadExist(i) ? _road.get(i) : new AddressPush();
    }

    /**
     * @return <code>true</code> if <code>_road</code>is null or empty
     */
    public boolean isRoadEmpty() {
        return (_road == null || _road.isEmpty());
    }

    /**
     * @param i Index of point in list
     * @return <code>true</code> if <code>_road</code> isn't null, isn't empty and contain an object with index <code>i</code>
     */
    public boolean isRoadExist(int i) {
        // Same test as i < _road.size(). For example, size 3 accepts 0 to 2.
        return (_road != null && !_road.isEmpty() && _road.size() - 1 >= i);
    }

    /**
     * @param road List of new points of using multiple stop point
     */
    public void setRoad(List<AddressPush> road) {
        this._road = road;
    }

    /**
     * @param position Position of setting object
     * @param addres  <code>AddressPush</code> of item
     */
    public void setItem(int position, AddressPush addres) {
        // A position at or past the end appends instead of failing. For example, position 5 on a
        // two-point road lands at index 2, not 5.
        if (_road.size() <= position)
            _road.add(addres);
        else
            _road.set(position, addres);
    }

    /**
     * @return Temporary address
     */
    public AddressPush getTemp() {
        return _tempAddress;
    }

    /**
     * @param road Temporary address
     */
    public void setTemp(AddressPush road) {
        this._tempAddress = road;
    }

    /**
     * @return Trimmed order comment
     */
    public String getComment() {
        // Null comes back as "" and whitespace is trimmed. toString and writeToParcel use the raw
        // field.
        return (_comment != null && !_comment.isEmpty()) ? _comment.trim() : "";
    }

    /**
     * @param comment Order comment
     */
    public void setComment(String comment) {
        this._comment = comment;
    }

    /**
     * @return ID of order
     */
    public int getIdOrder() {
        return idOrder;
    }

    /**
     * @param idOrder ID of order
     */
    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    /**
     * @return ID of car
     */
    public int getIdCar() {
        return idCar;
    }

    /**
     * @param idCar ID of car
     */
    public void setIdCar(int idCar) {
        this.idCar = idCar;
    }

    /**
     * @return Status of order
     */
    public OrderStatus getStatus() {
        return _status;
    }

    /**
     * @param status Status of order
     */
    public void setStatus(OrderStatus status) {
        this._status = status;
    }

    /**
     * @return ID of tariff
     */
    public String getTariffCar() {
        return _tariff_car;
    }

    /**
     * @param id_car ID of tariff
     */
    public void setTariffCar(String id_car) {
        this._tariff_car = id_car;
    }

    /**
     * @return List of additional tariffs
     */
    public List<Integer> getTariffAdditional() {
        return _add_tariff;
    }

    /**
     * @param additional List of additional tariffs
     */
    public void setTariffAdditional(List<Integer> additional) {
        // Stores a copy, so later changes to the caller's list do not reach this order. A null
        // argument throws from the ArrayList constructor.
        this._add_tariff = new ArrayList<>(additional);
    }

    /**
     * @return Distance
     */
    public String getDistance() {
        return _distance;
    }

    /**
     * @param distance Distance
     */
    public void setDistance(String distance) {
        this._distance = distance;
    }

    /**
     * @return Approximate time of arrival at request time
     */
    public String getTime() {
        return _time;
    }

    /**
     * @param time Approximate time of arrival at request time
     */
    public void setTime(String time) {
        this._time = time;
    }

    /**
     * @return Cost
     */
    public double getCost() {
        return _cost;
    }

    /**
     * @param costs Cost
     */
    public void setCost(double costs) {
        this._cost = costs;
    }

    /**
     * @param coordinates List of route coordinates
     */
    public void setRoute(ArrayList<LatLng> coordinates) {
        this._route = coordinates;
    }

    /**
     * @return List of route coordinates
     */
    public ArrayList<LatLng> get_route() {
        return _route;
    }

    /**
     * @return Time on post
     */
    public int getTimeOnPost() {
        return _timeOnPost;
    }

    /**
     * @param timeOnPost Time on post
     */
    public void setTimeOnPost(int timeOnPost) {
        this._timeOnPost = timeOnPost;
    }

    /**
     * @return Payment type
     */
    public PaymentType getPaymentType() {
        return _paymentType;
    }

    /**
     * @param paymentType Payment type
     */
    public void setPaymentType(PaymentType paymentType) {
        _paymentType = paymentType;
    }

    /**
     * @return Date of order
     */
    public String getDate() {
        return _date;
    }

    /**
     * @param date Date of order
     */
    public void setDate(String date) {
        this._date = date;
    }

    /**
     * @return Model of assigned driver
     */
    public Driver getDriverModel() {
        return _driverModel;
    }

    /**
     * @param driverModel Model of assigned driver
     */
    public void setDriverModel(Driver driverModel) {
        this._driverModel = driverModel;
    }

    /**
     * @return Is using bonuses will be in ride
     */
    public boolean isUseBonus() {
        return useBonus;
    }

    /**
     * @param useBonus <code>true</code> If will be using bonus in trip, otherwise <code>false</code>
     */
    public void setUseBonus(boolean useBonus) {
        this.useBonus = useBonus;
    }

    /**
     * @return General time
     */
    public long getGeneralTime() {
        return _generalTime;
    }

    /**
     * @param generalTime General time
     */
    public void setGeneralTime(long generalTime) {
        this._generalTime = generalTime;
    }

    /**
     * @return Actual price of order
     */
    public double getPriceFact() {
        return _priceFact;
    }

    /**
     * @param priceFact Actual price of order
     */
    public void setPriceFact(double priceFact) {
        this._priceFact = priceFact;
    }

    /**
     * @return Actual distance
     */
    public double getDistanceFact() {
        return _distanceFact;
    }

    /**
     * @param distanceFact Actual distance
     */
    public void setDistanceFact(double distanceFact) {
        this._distanceFact = distanceFact;
    }

    /**
     * @return Actual waiting time
     */
    public long getTimeWaitFact() {
        return _timeWaitFact;
    }

    /**
     * @param timeWaitFact Actual waiting time
     */
    public void setTimeWaitFact(long timeWaitFact) {
        this._timeWaitFact = timeWaitFact;
    }

    /**
     * @return Time of preorder
     */
    public PreOrderTime getPreOrderTime() {
        return _preOrderTime;
    }

    /**
     * @param preOrderTime Time of preorder
     */
    public void setPreOrderTime(PreOrderTime preOrderTime) {
        this._preOrderTime = preOrderTime;
    }

    /**
     * @return All data of this order
     */
    @Override
    public String toString() {
        return "ORDER: \n" +
                "id_order= " + idOrder +
                ", \nidCar= " + idCar +
                ", \nstatus= " + _status +
                ", \nroad= " + _road +
                ", \ntempAddress= " + _tempAddress +
                ", \npaymentType= " + _paymentType +
                ", \ntariff_car= " + _tariff_car +
                ", \ndate= " + _date +
                ", \ndistance= " + _distance +
                ", \ncost= " + _cost +
                ", \nroute= " + _route +
                ", \ndriverModel= " + _driverModel +
                ", \ntimeOnPost= " + _timeOnPost +
                ", \ntime= " + _time +
                ", \npreOrderTime= " + _preOrderTime +
                ", \nadd_tariff= " + _add_tariff +
                ", \ngeneralTime= " + _generalTime +
                ", \npriceFact= " + _priceFact +
                ", \ndistanceFact= " + _distanceFact +
                ", \ntimeWaitFact= " + _timeWaitFact +
                ", \ncomment= " + _comment +
                ", \nuseBonus= " + useBonus;
    }

    /**
     * Cleaning all data about this order
     */
    public void cleanAll() {
        // idCar resets to -1 while idOrder resets to 0.
        idOrder = 0;
        idCar = -1;
        _status = null;
        // The lists are cleared in place rather than replaced, so any order that shares them
        // through updateOrderInstance is emptied too.
        _road.clear();
        _tempAddress = null;
        // The payment type is null only until setPaymentType below restores CASH.
        _paymentType = null;
        _comment = "";
        _date = null;
        _distance = "";
        _time = null;
        _cost = 0;
        _route.clear();
        _tariff_car = null;
        _add_tariff.clear();
        useBonus = false;
        _driverModel = null;
        _priceFact = 0;
        _distanceFact = 0;
        _timeWaitFact = 0;
        _timeOnPost = 0;
        _generalTime = 0;

        setPaymentType(PaymentType.CASH);

        // Resets the existing PreOrderTime object in place, so it becomes an immediate order with
        // all fields zero.
        getPreOrderTime().atNow();
        if (addresses != null) addresses.clear();
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly, in the same order and with the same types.
     * Inserting or reordering one field shifts every later value.
     */
    protected Order(Parcel in) {
        idOrder = in.readInt();
        idCar = in.readInt();

        int tmpStatus = in.readInt();
        // Enum values travel as ordinals, so both sides must share the same constant order. An
        // ordinal out of range throws here.
        _status = tmpStatus == -1 ? OrderStatus.UNKNOWN : OrderStatus.values()[tmpStatus];
        int tmpPaymentType = in.readInt();
        _paymentType = tmpPaymentType == -1 ? PaymentType.CASH : PaymentType.values()[tmpPaymentType];

        _road = in.createTypedArrayList(AddressPush.CREATOR);
        _tempAddress = in.readParcelable(AddressPush.class.getClassLoader());
        _preOrderTime = in.readParcelable(PreOrderTime.class.getClassLoader());
        _route = in.createTypedArrayList(LatLng.CREATOR);

        _driverModel = in.readParcelable(Driver.class.getClassLoader());
        _tariff_car = in.readString();
        _add_tariff = new ArrayList<>();
        // Fills a fresh list, so the tariffs never share storage with the parcel source.
        in.readList(_add_tariff, Integer.class.getClassLoader());

        _date = in.readString();
        _distance = in.readString();
        _comment = in.readString();
        // _paymentNonce is restored only from a parcel. No setter or getter touches it.
        _paymentNonce = in.readString();
        _time = in.readString();
        _generalTime = in.readLong();
        _timeOnPost = in.readInt();
        _cost = in.readDouble();
        _priceFact = in.readDouble();
        _distanceFact = in.readDouble();
        _timeWaitFact = in.readLong();
        // Any nonzero byte means true. The writer uses 1.
        useBonus = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idOrder);
        dest.writeInt(idCar);

        // A null status is written as UNKNOWN's ordinal, so an order read back from a parcel never
        // has a null status. A null payment type becomes CASH in the same way.
        dest.writeInt((_status == null ? OrderStatus.UNKNOWN : _status).ordinal());
        dest.writeInt((_paymentType == null ? PaymentType.CASH : _paymentType).ordinal());
        dest.writeTypedList(_road);
        dest.writeParcelable(_tempAddress, flags);
        dest.writeParcelable(_preOrderTime, flags);
        dest.writeTypedList(_route);

        dest.writeParcelable(_driverModel, flags);
        dest.writeString(_tariff_car);
        dest.writeList(_add_tariff);

        dest.writeString(_date);
        dest.writeString(_distance);
        dest.writeString(_comment);
        dest.writeString(_paymentNonce);
        dest.writeString(_time);
        dest.writeLong(_generalTime);
        dest.writeInt(_timeOnPost);
        dest.writeDouble(_cost);
        dest.writeDouble(_priceFact);
        dest.writeDouble(_distanceFact);
        dest.writeLong(_timeWaitFact);
        dest.writeByte((byte) (useBonus ? 0x01 : 0x00));
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }
}
