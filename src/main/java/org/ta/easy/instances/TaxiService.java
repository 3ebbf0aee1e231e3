/*
 * Holds one taxi service's connection and locale settings together with the client's current
 * session state, and a single static instance serves as the app-wide current service. A service is
 * usually built from a Taxi record, which is also snapshotted as JSON for the settings table, and
 * its fields are then copied into the shared instance with changeTaxi. getServiceUri and
 * getUrlString join the protocol, the host and a path into request URLs. Parcelling writes and
 * reads a fixed field order through length-prefixed UTF-8 strings. getES filters event
 * notifications by event id, using SharedPreferences flags.
 */
package org.ta.easy.instances;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.map.PlacemarkMapObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.order_activity.utilclass.ProposePrice;
import org.ta.easy.bd.EventNotification;
import org.ta.easy.bd.EventNotifications;
import org.ta.easy.bd.Taxi;
import org.ta.easy.fav_adapter.Address;
import org.ta.easy.queries.api.utils.Utility;
import org.ta.easy.utils.base.BaseHelper;

public class TaxiService implements Comparable<TaxiService>, Parcelable {
    /**
     * Created by the no-argument constructor, so it starts with the field defaults, and isEmpty is
     * true until changeTaxi or setId and setIp fill it.
     */
    private static final TaxiService ourInstance = new TaxiService();

    /**
     * The default token is a single space, not an empty string, and get_UserResponseToken returns
     * it until set_UserResponseToken is called.
     */
    private String userResponseToken = " ";

    /**
     * Gson JSON of the Taxi record this instance was built from, stored as the "setting" column by
     * getContentValues and written first to the parcel; changeTaxi does not copy it, so the shared
     * instance keeps its own value.
     */
    private String $json;

    /**
     * Stored with the "://" suffix; getServiceUri strips it to get a bare URI scheme.
     */
    private String _protocol = "http://";
    /**
     * ip адрес или url
    * */
    private String _ip = "";
    /**
     * путь к сервисам
     */
    private String _path = "/taxi/client_app/get_taxi_light.php";
    /**
     * id сервиза
     */
    private int _id = 0;
    /**
     * код страны
     */
    private String _countryCode;
    /**
     * имя сервиса
     */
    private String _name;
    /**
     * основной город сервиза
     */
    private String _city = "";
    /**
     * страна сервиза
     */
    private String _country = "";
    /**
     * координаты сервиза и городов сервиза
     */
    private LatLng _latlng = new LatLng(46.975484, 31.99387); // default city coordinates
    /**
     * телефонный формата текущего сервиза
     */
    private String _phoneFormat;
    /**
     * валюта сервиза
     */
    private String _currency;
    /**
     * разрешение/запрет безналичной оплаты
     */
    private boolean _cashless_payment;

    /**
     * A string resource id, not text; getMeasure resolves it against a Context.
     */
    private int _measure = R.string.measure_global;
    /**
     * тарифы сервиса
     */
    private TaxiServiceTariffs _tariffs = new TaxiServiceTariffs();

    /**
     * Built from the Taxi record's user info in the Taxi constructor; it stays null for instances
     * made with the no-argument constructor.
     */
    private FormStatus _form;

    /**
     * historys order
     */
    private List<AddressPush> _topOrders = new ArrayList<>();
    /**
     * historys order to
     */
    private List<AddressPush> _topOrdersTo = new ArrayList<>();

    Context ctx;
    /**
     * current version sever {@link #getApi()}
     */
    private String server_version = "0.0.0";
    /**
     * Post body set by setPostJson; this is separate from $json.
     */
    String json;
    private String default_card_name = "0";
    private int SizeIdRoute = 0;
    private String id_route = "-1";
    /**
     * Replaced by setSettings, which also writes the new settings to the database.
     */
    private TaxiServiceSettings _settings = new TaxiServiceSettings();

    private final String yandex_key = "YOUR_YANDEX_MAPKIT_API_KEY"; // yandex.cloud
    private String cur_aucomp_text = "";
    // new interface
    private boolean new_interf_theme = true;
    // Сохранение нескольких объектов на карте
    List<ModelPoint> listPlace_yandex = new ArrayList<ModelPoint>() {};

    /**
     * Markers keyed by an integer; getElementListMarkerPlace_yandex returns null for a key that is
     * absent, as HashMap.get does.
     */
    Map<Integer, PlacemarkMapObject> listMarkerPlace_yandex = new HashMap<Integer, PlacemarkMapObject>();
    String orderId = "0";
    String ip2 = "";
    /**
     * Parsed from the same hex string as brandColor2, but the two setters are independent, so
     * changing one leaves the other as it was.
     */
    Integer brandColor = Color.parseColor("#05C800");
    String brandColor2 = "#05C800";
    String city_autocompleate = "";
    Address autoCadress;
    double proporse_price = 0;
    ProposePrice mProposePrice; // price order
    boolean isCardpayEnable = false;
    boolean isOrderEnd = false;
    int new_dialog_type_pay = 0;
    boolean new_theme = false;
    int autoC_roads = 0;
    boolean isUpdateMap = true;
    String geouuid;
    /**
     * Stays null until setEventNotifications is called; while it is null, getES returns an empty
     * list.
     */
    EventNotifications eventNotifications = null;
    boolean isstart = true;
    LatLng city_srvice;
    String current_status_order = "_";
    String current_data_order = "_";
    /**
     * Integer order id kept apart from the string orderId, whose default is "0".
     */
    int order_id = -1;
    List<TaxiService> services;
    int sound_cancel = 0;

    public TaxiService() {}

    public static TaxiService getInstance() {
        return ourInstance;
    }

    /**
     * Copies only the connection, locale, form and theme fields, and copies references, so the
     * FormStatus object ends up shared with ts. $json, _path, _countryCode, _measure, _tariffs,
     * _settings, the top-order lists and all session state are left unchanged.
     */
    public void changeTaxi(TaxiService ts) {
        this._ip = ts._ip;
        this._id = ts._id;
        this._name = ts._name;
        this._city = ts._city;
        this._country = ts._country;
        this._latlng = ts._latlng;
        this._currency = ts._currency;
        this._cashless_payment = ts._cashless_payment;
        this._form = ts._form;
        this._phoneFormat = ts._phoneFormat;
        this._protocol = ts._protocol;
        this.new_interf_theme = ts.new_interf_theme;
    }

    /**
     * Row for the settings table with the columns srv_id and setting; setting holds null unless
     * this instance came from a Taxi record or a parcel.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("srv_id",_id);
        values.put("setting",$json);
        return values;
    }

    public String get_UserResponseToken(){
        return userResponseToken;
    }

    public void set_UserResponseToken(String token){
        userResponseToken = token;
    }

    /**
     * Requires "major.minor.patch" with three numeric parts, for example "1.2.3" gives 1*100 +
     * 2*10 + 3 = 123, and the default "0.0.0" gives 0. Fewer parts throw
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public int getApi(){
        String[] parts = server_version.split("\\.");
        int i = Integer.parseInt(parts[0]);
        int n = Integer.parseInt(parts[1]);
        int s = Integer.parseInt(parts[2]);
        return i*100 + n*10 + s;
    }

    /**
     * Stores the string without checking it, so a malformed value only fails later, when getApi
     * parses it.
     */
    public void setApi(String api){
        server_version = api;
    }

    public String getApiString(){
        return server_version;
    }

    public String getJson(){
        return $json;
    }

    public String getCard_default(){
        return default_card_name;
    }

    public void setCard_default(String card_default){
        default_card_name = card_default;
    }

    public List<ModelPoint> getListPlace_yandex(){
        return listPlace_yandex;
    }
    /**
     * Keeps the caller's list object, so later changes through either reference are seen by both.
     */
    public void setListPlace_yandex(List<ModelPoint> listMarker_yandex){
        this.listPlace_yandex = listMarker_yandex;
    }
    public void addElementlistPlace_yandex(ModelPoint marker){
        listPlace_yandex.add(marker);
    }
    /**
     * Throws IndexOutOfBoundsException when id is outside the list.
     */
    public ModelPoint getElementlistPlace_yandex(int id){
        return listPlace_yandex.get(id);
    }

    public Map<Integer, PlacemarkMapObject> getListMarkerPlace_yandex(){
        return listMarkerPlace_yandex;
    }
    public void setListMarkerPlace_yandex(Map<Integer, PlacemarkMapObject> listMarker_yandex){
        this.listMarkerPlace_yandex = listMarker_yandex;
    }
    public PlacemarkMapObject getElementListMarkerPlace_yandex(int i){
        return listMarkerPlace_yandex.get(i);
    }

    public String getIp(){
        return _ip;
    }

    public void setIp(String ip){
        _ip = ip;
    }

    public String getorderId(){
        return orderId;
    }

    public void setorderId(String order){
        orderId = order;
    }

    public String getIp2(){
        return ip2;
    }

    public void setIp2(String address){
        ip2 = address;
    }

    public String getId_route(){
        return id_route;
    }


    public void setId_route(String route){
        id_route = route;
    }


    public int getBrandColor(){
        return brandColor;
    }

    public void setBrandColor(int color){
        brandColor = color;
    }

    public String getBrandColor2(){
        return brandColor2;
    }

    public void setBrandColor2(String color){
        brandColor2 = color;
    }


    public String getCity_autocompleate(){
        return city_autocompleate;
    }

    public void setCity_autocompleate(String city_autocompleate){
        this.city_autocompleate = city_autocompleate;
    }

    /**
     * Boxes the primitive field into a Double.
     */
    public Double getProporsePrice(){
        return proporse_price;
    }

    public void setProporsePrice(double proporse_price){
        this.proporse_price = proporse_price;
    }

    public boolean get_isCardpayEnable(){
        return isCardpayEnable;
    }

    public void set_isCardpayEnable(boolean isCardpayEnable){
        this.isCardpayEnable = isCardpayEnable;
    }

    public boolean get_isOrderEnd(){
        return isOrderEnd;
    }

    public void set_isOrderEnd(boolean isOrderEnd){
        this.isOrderEnd = isOrderEnd;
    }

    public ProposePrice get_ProposePrice(){
        return mProposePrice;
    }

    public void set_ProposePrice(ProposePrice proposePrice){
        this.mProposePrice = proposePrice;
    }

    public int get_New_dialog_type_pay(){
        return new_dialog_type_pay;
    }

    public void set_New_dialog_type_pay(int new_dialog_type_pay){
        this.new_dialog_type_pay = new_dialog_type_pay;
    }

    public int getSizeId_route(){
        return SizeIdRoute;
    }


    public void setSizeId_route(int SizeIdRoute){
        this.SizeIdRoute = SizeIdRoute;
    }

    /**
     * Writes the post-body field json, not $json, so getJson is unaffected.
     */
    public void setPostJson(String post){
        json = post;
    }

    public String getPostJson(){
        return json;
    }

    public int getId(){
        return _id;
    }

    public void setId(int id){
        _id = id;
    }

    public String getName(){
        return _name;
    }

    public String getCity(){
        return _city;
    }

    public void setCity(String city){
        _city = city;
    }

    public String getCountry(){
        return _country;
    }

    public void setCountry(String country){
        _country = country;
    }

    public LatLng getLatLng(){
        return _latlng;
    }

    public void setLatLng(LatLng latlng){
        _latlng = latlng;
    }

    public String getPhoneFormat(){
        return _phoneFormat;
    }

    public void setPhoneFormat(String phoneFormat){
        _phoneFormat = phoneFormat;
    }

    public void setCurrency(String symbol){
        _currency = symbol;
    }

    public String getCurrency(){
        return _currency;
    }

    public void setCashless(boolean cashless){
        _cashless_payment = cashless;
    }

    public boolean getCashless(){
        return _cashless_payment;
    }

    public void setMeasure(int code){
        _measure = code;
    }

    /**
     * Needs a Context because _measure is a resource id; an id that is not valid makes getString
     * throw Resources.NotFoundException.
     */
    public String getMeasure(Context context){
        return context.getString(_measure);
    }

    /**
     * Delegates to the tariffs object, which the setter replaces wholesale.
     */
    public List<TaxiServiceTariffs.Tariff> getTariffsList() {
        return _tariffs.getTariffList();
    }

    public void setTariffsList(TaxiServiceTariffs tariffs) {
        _tariffs = tariffs;
    }

    public String getCountryCode(){
        return _countryCode;
    }

    public void setCountryCode(String countryCode){
        _countryCode = countryCode;
    }

    public FormStatus getForm() {
        return _form;
    }

    public TaxiServiceSettings getSettings(){
        return _settings;
    }

    /**
     * Replaces the in-memory settings before the database write, so they are updated even if that
     * write throws. BaseHelper is given the application context rather than the Activity.
     */
    public void setSettings(TaxiServiceSettings s, final Activity a) {
        _settings = s;
        // save to settings database
        BaseHelper bd = new BaseHelper(a.getApplicationContext());
        bd.addSettings(s.getContentValues());
    }

    public String getProtocol(){
        return _protocol;
    }

    public void setProtocol(String protocol){
        _protocol = protocol;
    }

    /**
     * URL made from the protocol, the host and the default services path _path.
     */
    public String getUrlString(){
        return getServiceUri().build().toString();
    }

    public String getUrlString(String path){
        return getServiceUri(path).build().toString();
    }

    public String getPromoUri(final String code){
        return getServiceUri("/taxi/bonus/")
                .scheme("http")
                .appendQueryParameter("promo",code)
                .appendQueryParameter("id_taxi",String.valueOf(this._id))
                .build().toString();
    }

    public Uri.Builder getServiceUri(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(_protocol.replace("://", "").toLowerCase().trim()); // обрезаем возможные левые символы кроме как чисто протоколы
        builder.encodedAuthority(_ip);
        builder.encodedPath(_path);
        return builder;
    }

    /**
     * Same as the no-argument form, except that the caller's path replaces _path and is likewise
     * taken as already encoded.
     */
    public Uri.Builder getServiceUri(String path){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(_protocol.replace("://", "").toLowerCase().trim()); // обрезаем возможные левые символы кроме как чисто протоколы
        builder.encodedAuthority(_ip);
        builder.encodedPath(path);
        return builder;
    }

    public List<AddressPush> getTopOrders() {
        return this._topOrders;
    }

    public void setTopOrders(List<AddressPush> topOrders){
        this._topOrders = topOrders;
    }
    
    public List<AddressPush> getTopOrdersTo() {
        return this._topOrdersTo;
    }

    public void setTopOrdersTo(List<AddressPush> topOrdersTo){
        this._topOrdersTo = topOrdersTo;
    }

    /**
     * True when either the id is 0 or the host is null or empty; a service with id 5 but no host
     * still counts as empty.
     */
    public boolean isEmpty(){
        return (_id == 0 || (_ip == null || _ip.isEmpty()));
    }

    @Override
    public String toString() {
        // Lists the connection, locale, form and settings fields only; tariffs, top orders and
        // session state are left out.
        return "TaxiService{" +
                ", protocol='" + _protocol + "'" +
                ", ip='" + _ip + "'" +
                ", path='" + _path + "'" +
                ", id=" + _id +
                ", countryCode='" + _countryCode + "'" +
                ", name='" + _name + "'" +
                ", city='" + _city + "'" +
                ", country='" + _country + "'" +
                ", latlang =" + _latlng +
                ", phoneFormat='" + _phoneFormat + "'" +
                ", currency='" + _currency + "'" +
                ", form=" + _form +
                ", settingsView=" + _settings +
                '}';

    }

    public TaxiService(Cursor cursor) throws JSONException {
        // throws if the stored settings are not valid JSON
        new JSONObject(cursor.getString(1));
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, because any mismatch shifts
     * every later read. Strings that were null when written come back as empty strings.
     */
    protected TaxiService(Parcel in) {
        this.$json = readString(in);

        this._protocol = readString(in);

        this._ip = readString(in);

        this._path = readString(in);

        this._id = in.readInt();

        this._countryCode = readString(in);

        this._name = readString(in);

        this._city = readString(in);

        this._country = readString(in);

        this._latlng = in.readParcelable(LatLng.class.getClassLoader());

        this._phoneFormat = readString(in);

        this._currency = readString(in);

        this._cashless_payment = in.readByte() != 0;

        this._measure = in.readInt();

        this._tariffs = in.readParcelable(TaxiServiceTariffs.class.getClassLoader());

        this._form = in.readParcelable(FormStatus.class.getClassLoader());


        // Reads the typed lists in the order they were written; a list written as null comes back
        // as null.
        this._topOrders = in.createTypedArrayList(AddressPush.CREATOR);
        this._topOrdersTo = in.createTypedArrayList(AddressPush.CREATOR);

        this._settings = in.readParcelable(TaxiServiceSettings.class.getClassLoader());

    }

    /**
     * Snapshots the whole record to JSON and then copies the main fields. The id and the
     * coordinates are parsed from strings, so non-numeric text throws NumberFormatException.
     * Fields not set here, such as _path, _measure, _tariffs, _countryCode and _settings, keep
     * their defaults.
     */
    public TaxiService(Taxi taxi) {
        this.$json = new Gson().toJson(taxi);
        this._ip = taxi.getIp();
        this._id = Integer.parseInt(taxi.getIdTaxi());
        this._name = taxi.getName();
        this._city = taxi.getCity();
        this._country = taxi.getCountry();
        this._latlng = new LatLng(Double.parseDouble(taxi.getLat()), Double.parseDouble(taxi.getLng()));
        this._currency = taxi.getCurrency();
        this._form = new FormStatus(taxi.getUserInfo());
        this._phoneFormat = taxi.getPhoneFormat();
        // keep the default protocol when none is given
        if (!taxi.getIpHttp().trim().equals("")) {
            // Stored as given, possibly with "://", which getServiceUri strips when it builds a
            // URI.
            this._protocol = taxi.getIpHttp();
        }
    }

    /**
     * Reads the int length prefix and then a byte array of exactly that size, which readByteArray
     * needs in order to match the written array. A zero length yields "".
     */
    private String readString(Parcel in) {
        int length = in.readInt();
        byte[] bytes = new byte[length];
        in.readByteArray(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes a length prefix and then the UTF-8 bytes; null is written the same way as an empty
     * string, so null does not survive a round trip.
     */
    private void writeString(Parcel out, String val) {
        if (val != null) {
            byte[] bytes = val.getBytes(StandardCharsets.UTF_8);
            out.writeInt(bytes.length);
            out.writeByteArray(bytes);
        } else {
            out.writeInt(0);
            out.writeByteArray(new byte[0]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in TaxiService(Parcel); a field added to one must
        // be added at the same position in the other.
        writeString(dest, this.$json);

        writeString(dest, this._protocol);

        writeString(dest, this._ip);

        writeString(dest, this._path);

        dest.writeInt(this._id);

        writeString(dest, this._countryCode);

        writeString(dest, this._name);

        writeString(dest, this._city);

        writeString(dest, this._country);

        dest.writeParcelable(this._latlng, flags);

        writeString(dest, this._phoneFormat);

        writeString(dest, this._currency);

        // The boolean is stored as byte 1 or 0, and the reader treats any non-zero value as true.
        dest.writeByte((byte) (this._cashless_payment ? 1 : 0));

        dest.writeInt(this._measure);

        dest.writeParcelable(this._tariffs, flags);

        dest.writeParcelable(this._form, flags);

        // The origin history list is written first and the destination history list second,
        // matching the reader.
        dest.writeTypedList(this._topOrders);
        dest.writeTypedList(this._topOrdersTo);

        dest.writeParcelable(this._settings, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TaxiService> CREATOR = new Parcelable.Creator<TaxiService>() {
        @Override
        public TaxiService createFromParcel(Parcel source) {
            return new TaxiService(source);
        }

        @Override
        public TaxiService[] newArray(int size) {
            return new TaxiService[size];
        }
    };

    public String getCur_aucomp_text() {
        return cur_aucomp_text;
    }

    public void setCur_aucomp_text(String address) {
        cur_aucomp_text = address;
    }

    public void setNew_theme(boolean theme) {
        this.new_theme = theme;
    }

    public int getAutoC_roads(){
        return autoC_roads;
    }

    public void setAutoC_roads(int role){
        autoC_roads = role;
    }

    public Address getAdressAuto() {
        return autoCadress;
    }

    public void setAdressAuto(Address adress) {
        autoCadress = adress;
    }

    public String getYandex_key() {
        return yandex_key;
    }

    public boolean getUpdateMap() {
        return isUpdateMap;
    }

    public void setUpdateMap(boolean isUpdateMap) {
        this.isUpdateMap = isUpdateMap;
    }

    String json_favorite;

    public String getJson_favorite() {
        return json_favorite;
    }

    public void setJson_favorite(String json) {
        this.json_favorite = json;
    }

    public String getGeouuid() {
        return geouuid;
    }

    public void setGeouuid(String geo) {
        this.geouuid = geo;
    }

    public void setEventNotifications(EventNotifications eventNotifications) {
        this.eventNotifications = eventNotifications;
    }
    /**
     * For each notification whose event id matches, the flag key is "event_" plus the notification
     * id and the date key is "event_data" plus the id, for example "event_7" and "event_data7". A
     * missing flag counts as true, so the notification is included. When the flag is false, the
     * stored long (0 if absent) is compared with the parsed updatedAt time; if they differ, the
     * notification is included and its flag is set back to true. Because of that, it is included
     * on every later call until other code sets the flag to false again.
     */
    public List<EventNotification> getES(int event,Context ctx) {
        List<EventNotification> list = new ArrayList<>();
        SharedPreferences shared;
        shared = ctx.getSharedPreferences("PERSISTANT_STORAGE_NAME", Context.MODE_PRIVATE);
        if(eventNotifications != null){
            for (int i =0;i < eventNotifications.getEventNotifications().size(); ++i){
                if(eventNotifications.getEventNotifications().get(i).getEventId() == event){
                    String persistant = "event_"+eventNotifications.getEventNotifications().get(i).getId();
                    String persistant_data = "event_data"+eventNotifications.getEventNotifications().get(i).getId();
                    boolean event_status = shared.getBoolean(persistant,true);
                    if(event_status) {
                        list.add(eventNotifications.getEventNotifications().get(i));
                    }else{
                        long l =shared.getLong(persistant_data,0);
                        long s =  Utility.getDate(eventNotifications.getEventNotifications().get(i).getUpdatedAt());
                        if(l != s){
                            list.add(eventNotifications.getEventNotifications().get(i));
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putBoolean(persistant,true);
                            // apply writes in the background, so the flag change is in memory at
                            // once but may not be on disk yet.
                            editor.apply();
                        }
                    }
                }
            }
        }

        return list;
    }

    public boolean isIsstart() {
        return isstart;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    public LatLng getCity_srvice() {
        return city_srvice;
    }

    public void setCity_srvice(LatLng city_srvice) {
        this.city_srvice = city_srvice;
    }

    public String getCurrent_status_order() {
        return current_status_order;
    }

    public void setCurrent_status_order(String current_status_order) {
        this.current_status_order = current_status_order;
    }

    public String getCurrent_data_order() {
        return current_data_order;
    }

    public void setCurrent_data_order(String current_data_order) {
        this.current_data_order = current_data_order;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setServiceList(List<TaxiService> services) {
        this.services = services;
    }

    public List<TaxiService> getServiceList(){
        return services;
    }

    public void setSound_cancel(int sound_cancel) {
        this.sound_cancel = sound_cancel;
    }

    public int getSound_cancel() {
        return sound_cancel;
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves the list
     * order unchanged.
     */
    @Override
    public int compareTo(TaxiService o) {
        return 0;
    }
}
