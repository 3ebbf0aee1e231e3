/*
 * Holds a taxi service's feature switches and map setup, parsed from a settings JSON object. Every
 * key is optional and falls back to a default chosen per field. The raw JSON is kept so that
 * getContentValues can store it under "setup", and the Cursor constructor can rebuild the object
 * from column 0. For transfer as a Parcelable, writeToParcel and the Parcel constructor serialise
 * each parsed field as a byte, int or length-prefixed UTF-8 string in one fixed order, and the
 * extra-cost object goes through Gson. Inside the class, fields change only in the constructors
 * and the two map-tile setters.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.clas.AdCos;
import org.ta.easy.map.MapType;

public class TaxiServiceSettings implements Parcelable {
    /**
     * The three allow_input flags default to true both as fields and as JSON fallbacks, so only an
     * explicit false turns an input off.
     */
    public boolean isallow_input_building() {
        return allow_input_building;
    }

    public boolean isallow_input_entrance() {
        return allow_input_entrance;
    }

    public boolean isallow_input_apartment() {
        return allow_input_apartment;
    }

    /**
     * The JSON fallback for a field can differ from its initial value here. For example,
     * showCarsOnMap starts false but falls back to true when show_cars is missing.
     */
    private boolean showCarsOnMap;
    private boolean useBonusSystem;
    private boolean selectCar;
    private boolean useAdvancedOrder;
    private boolean useHandAddressPriority;
    private boolean cardPayEnable;
    private boolean showRequestInvoice;
    /**
     * Starts true and the JSON constructor also falls back to true, while show_pay_card, read from
     * the same key, falls back to false; the two getters disagree only when the key is absent.
     */
    private boolean showPayCard = true;
    private MapType mapType = MapType.OSM;
    private String mapKey;
    private String mapTilesUrl;
    private String mapGeocodeUrl;
    private boolean requireEndAddress;
    private boolean showDriverPhone;
    /**
     * The value -1 lasts only with the no-argument constructor; the JSON constructor uses 0 when
     * tariff_default is missing.
     */
    private int _tariff_default = -1;
    private boolean _privacy = false;
    private boolean _local_autocomplete = false;
    private boolean _places_on_map = true;
    private boolean _show_address_dlg = true;
    private boolean _use_driver_rate = true;
    private boolean _show_tariffs_dlg = false;
    private boolean propose_price = false;
    private boolean show_pay_card = false;
    /**
     * Stays null unless additionalCost is present in the JSON and parses.
     */
    AdCos adCos = null;
    boolean cashless_by_default = false;
    boolean bonuses_by_default = false;
    boolean allow_input_building = true;
    boolean allow_input_entrance = true;
    boolean allow_input_apartment = true;
    String additionalCost = null;
    int freewaitTime = 0;

    public int getIdPaymentSys() {
        return 5;
    }

    /**
     * Holds payment_system from the JSON, 0 when missing, and is carried through the parcel.
     */
    private int _pay_sys_id;
    private String _json;

    /**
     * Keeps every field initialiser, including a null _json, so getContentValues then stores a
     * null title.
     */
    public TaxiServiceSettings() {
    }

    /**
     * Expects column 0 to hold the JSON text written by getContentValues.
     */
    public TaxiServiceSettings(Cursor c) throws JSONException {
        this(new JSONObject(c.getString(0)));
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("val", "setup");
        cv.put("title", _json);

        return cv;
    }

    public boolean isTariffsDialogNeedOpen() {
        return _show_tariffs_dlg;
    }

    public boolean getPrivacyPolicyAgree() {
        return _privacy;
    }

    public boolean isServiceAutoComplete() {
        return _local_autocomplete;
    }

    public boolean isServiceAllowPlacesOnMap() {
        return _places_on_map;
    }

    public boolean isServiceRequiredAddressParams() {
        return _show_address_dlg;
    }

    public boolean isUseDriverRate() {
        return _use_driver_rate;
    }

    public int getTariffDefault() {
        return _tariff_default;
    }

    /**
     * A null object leaves every field at its initial value. Otherwise each opt call supplies its
     * fallback when a key is missing or cannot be coerced, so missing keys never throw here.
     */
    public TaxiServiceSettings(JSONObject r) {
        if (r == null) return;
        _json = r.toString();
        show_pay_card = r.optBoolean("show_pay_card", false);
        cardPayEnable = r.optBoolean("card_pay_enable", false);
        showRequestInvoice =  r.optBoolean("show_request_invoice", false);
        showCarsOnMap =  r.optBoolean("show_cars", true);
        useBonusSystem =  r.optBoolean("use_bonus_system", false);
        selectCar =  r.optBoolean("select_car", false);
        useHandAddressPriority =  r.optBoolean("hand_address_priority", false);
        useAdvancedOrder =  r.optBoolean("use_advanced_order", false);
        // getString throws JSONException when additionalCost is missing; the catch handles it and
        // leaves adCos null. org.json returns a nested object as its JSON text, so either a string
        // or an object reaches Gson. Malformed text makes Gson throw JsonSyntaxException, which
        // this catch does not handle.
        try {
            Gson gson = new Gson();
            adCos = gson.fromJson(r.getString("additionalCost"), AdCos.class);
            Log.e("TaxiServiceSettings",r.getString("additionalCost"));
        } catch (JSONException e) {
            adCos = null;
            e.printStackTrace();
        }

        // The map_tiles_type key feeds two fields: mapType through MapType.getNewMapType with
        // OSM's ordinal as fallback, and the raw int map_tiles_type with 2 as fallback.
        mapType = MapType.getNewMapType(r.optInt("map_tiles_type", MapType.OSM.ordinal()));
        freewaitTime = r.optInt("freeWaitTime", 0);
        // A missing map_key becomes a single space rather than an empty string.
        mapKey =  r.optString("map_key", " ");
        map_tiles_type = r.optInt("map_tiles_type", 2);
        // map_tiles is stored twice: in map_tiles with fallback "", and in mapTilesUrl, where
        // optString without a fallback also gives "" for a missing key.
        map_tiles = r.optString("map_tiles", "");
        allow_input_building = r.optBoolean("allow_input_building", true);
        allow_input_entrance = r.optBoolean("allow_input_entrance", true);
        allow_input_apartment = r.optBoolean("allow_input_apartment", true);
        propose_price  = r.optBoolean("propose_price", false);
        mapTilesUrl = r.optString("map_tiles");
        mapGeocodeUrl = r.optString("map_geocoder");
        requireEndAddress = r.optBoolean("require_end_address", false);
        showDriverPhone =  r.optBoolean("show_driver_phone", true);
        showPayCard = r.optBoolean("show_pay_card", true);

        _tariff_default = r.optInt("tariff_default", 0);
        _privacy = r.optBoolean("privacy_policy_agree", false);
        _local_autocomplete = r.optBoolean("use_local_autocomplete", false);
        _places_on_map = r.optBoolean("show_places_on_map", true);
        _show_address_dlg = r.optBoolean("show_address_dlg", true);
        _use_driver_rate = r.optBoolean("use_driver_rate", true);
        _show_tariffs_dlg = r.optBoolean("show_tariffs_dlg", false);
        _pay_sys_id = r.optInt("payment_system", 0);
        cashless_by_default = r.optBoolean("set_cashless_by_default", false);
        bonuses_by_default = r.optBoolean("use_bonuses_by_default", false);
    }

    public boolean isShowCarsOnMap() {
        return showCarsOnMap;
    }

    public boolean isUseBonusSystem() {
        return useBonusSystem;
    }

    public boolean isCarSelectAvailable() {
        return selectCar;
    }

    public boolean isUseAdvancedOrder() {
        return useAdvancedOrder;
    }

    public boolean isUsepropose_price() {
        return propose_price;
    }

    public boolean isUseHandAddressPriority() {
        return useHandAddressPriority;
    }

    public boolean isCardPayEnable() {
        return cardPayEnable;
    }

    public boolean isShowRequestInvoice() {
        return showRequestInvoice;
    }

    public boolean isRequireEndAddress() {
        return requireEndAddress;
    }

    public boolean isShowDriverPhone() {
        return showDriverPhone;
    }

    public boolean isShowPayCard() {
        return showPayCard;
    }

    public boolean isShow_pay_card() {
        return show_pay_card;
    }

    /**
     * A null mapType comes from a parcel that carried the -1 marker; callers then get GOOGLE
     * instead of the OSM field default.
     */
    public MapType getMapType() {
        return mapType == null ? MapType.GOOGLE : mapType;
    }

    public String getMapKey() {
        return mapKey;
    }

    public String getMapGeocodeUrl() {
        return mapGeocodeUrl;
    }

    public String getMapTilesUrl() {
        return mapTilesUrl;
    }


    public boolean IsUse_bonuses_by_default() {
        return bonuses_by_default;
    }

    public boolean IsSet_cashless_by_default() {
        return cashless_by_default;
    }


    /**
     * Covers only the first group of switches; the map, payment and tariff settings are left out.
     */
    @Override
    public String toString() {
        return "TaxiServiceSettings{" +
                "showCarsOnMap=" + showCarsOnMap +
                ", useBonusSystem=" + useBonusSystem +
                ", selectCar=" + selectCar +
                ", useAdvancedOrder=" + useAdvancedOrder +
                ", useHandAddressPriority=" + useHandAddressPriority +
                ", cardPayEnable=" + cardPayEnable +
                ", requireEndAddress=" + requireEndAddress +
                ", showDriverPhone=" + showDriverPhone +
                '}';
    }

    /**
     * Must read in exactly the order writeToParcel writes. A new field has to be added at the same
     * position in both methods, or every later value is misread.
     */
    protected TaxiServiceSettings(Parcel in) {
        showCarsOnMap = in.readByte() != 0;
        useBonusSystem = in.readByte() != 0;
        selectCar = in.readByte() != 0;
        useAdvancedOrder = in.readByte() != 0;
        useHandAddressPriority = in.readByte() != 0;
        cardPayEnable = in.readByte() != 0;
        showRequestInvoice = in.readByte() != 0;
        showPayCard = in.readByte() != 0;
        int mt = in.readInt();
        // -1 marks a null mapType; any other int is used as an ordinal, so the order of MapType's
        // constants must be the same for the writer and the reader.
        mapType = mt != -1 ? MapType.values()[mt] : null;
        mapKey = readString(in);
        mapTilesUrl = readString(in);
        mapGeocodeUrl = readString(in);
        requireEndAddress = in.readByte() != 0;
        showDriverPhone = in.readByte() != 0;
        _tariff_default = in.readInt();
        this._privacy = in.readByte() != 0;
        this._local_autocomplete = in.readByte() != 0;
        this._places_on_map = in.readByte() != 0;
        this._show_address_dlg = in.readByte() != 0;
        this._use_driver_rate = in.readByte() != 0;
        this._show_tariffs_dlg = in.readByte() != 0;
        this._pay_sys_id = in.readInt();
        _json = readString(in);
        show_pay_card = in.readByte() != 0;
        propose_price = in.readByte() != 0;
        // A null adCos was written as the text null, which Gson turns back into null.
        adCos = new Gson().fromJson(readString(in), AdCos.class);
        cashless_by_default = in.readByte() != 0;
        bonuses_by_default = in.readByte() != 0;
        allow_input_building = in.readByte() != 0;
        allow_input_entrance = in.readByte() != 0;
        allow_input_apartment = in.readByte() != 0;
        freewaitTime = in.readInt();
        map_tiles_type = in.readInt();
        map_tiles = readString(in);
    }

    /**
     * Reads the length prefix first because readByteArray needs a buffer of exactly the stored
     * size; a null written by writeString comes back as "".
     */
    private String readString(Parcel in) {
        byte[] buff = new byte[in.readInt()];
        in.readByteArray(buff);
        return new String(buff, StandardCharsets.UTF_8);
    }

    /**
     * Example: "ü" encodes to 2 UTF-8 bytes, so 2 is written, followed by the 2-byte array.
     */
    private void writeString(Parcel dest, String data) {
        if (null != data) {
            byte[] buff = data.getBytes(StandardCharsets.UTF_8);
            dest.writeInt(buff.length);
            dest.writeByteArray(buff);
        } else {
            dest.writeInt(0);
            dest.writeByteArray(new byte[] {});
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (showCarsOnMap ? 1 : 0));
        dest.writeByte((byte) (useBonusSystem ? 1 : 0));
        dest.writeByte((byte) (selectCar ? 1 : 0));
        dest.writeByte((byte) (useAdvancedOrder ? 1 : 0));
        dest.writeByte((byte) (useHandAddressPriority ? 1 : 0));
        dest.writeByte((byte) (cardPayEnable ? 1 : 0));
        dest.writeByte((byte) (showRequestInvoice ? 1 : 0));
        dest.writeByte((byte) (showPayCard ? 1 : 0));
        // Writes the ordinal, or -1 for null, so the reader can either rebuild the constant or
        // keep null.
        dest.writeInt(mapType == null ? -1 : mapType.ordinal());
        writeString(dest, mapKey);
        writeString(dest, mapTilesUrl);
        writeString(dest, mapGeocodeUrl);
        dest.writeByte((byte) (requireEndAddress ? 1 : 0));
        dest.writeByte((byte) (showDriverPhone ? 1 : 0));
        dest.writeInt(this._tariff_default);
        dest.writeByte((byte) (this._privacy ? 1 : 0));
        dest.writeByte((byte) (this._local_autocomplete ? 1 : 0));
        dest.writeByte((byte) (this._places_on_map ? 1 : 0));
        dest.writeByte((byte) (this._show_address_dlg ? 1 : 0));
        dest.writeByte((byte) (this._use_driver_rate ? 1 : 0));
        dest.writeByte((byte) (this._show_tariffs_dlg ? 1 : 0));
        dest.writeInt(_pay_sys_id);
        writeString(dest, _json);
        dest.writeByte((byte) (show_pay_card ? 1 : 0));
        dest.writeByte((byte) (propose_price ? 1 : 0));
        // Gson turns adCos into JSON text for the parcel, and the reader parses it back into the
        // same class.
        writeString(dest, new Gson().toJson(adCos));
        dest.writeByte((byte) (cashless_by_default ? 1 : 0));
        dest.writeByte((byte) (bonuses_by_default ? 1 : 0));
        dest.writeByte((byte) (allow_input_building ? 1 : 0));
        dest.writeByte((byte) (allow_input_entrance ? 1 : 0));
        dest.writeByte((byte) (allow_input_apartment ? 1 : 0));
        dest.writeInt(freewaitTime);
        dest.writeInt(map_tiles_type);
        writeString(dest, map_tiles);
    }

    public static final Creator<TaxiServiceSettings> CREATOR = new Creator<TaxiServiceSettings>() {
        @Override
        public TaxiServiceSettings createFromParcel(Parcel in) {
            return new TaxiServiceSettings(in);
        }

        @Override
        public TaxiServiceSettings[] newArray(int size) {
            return new TaxiServiceSettings[size];
        }
    };


    /**
     * These setters change only the raw map_tiles_type and map_tiles fields; mapType and
     * mapTilesUrl keep their parsed values.
     */
    public void setMap_tiles_type(int map_tiles_type) {
        this.map_tiles_type = map_tiles_type;
    }

    public void setMap_tiles(String map_tiles) {
        this.map_tiles = map_tiles;
    }

    public String getMap_tiles() {
        return map_tiles;
    }

    public int getMap_tiles_type() {
        return map_tiles_type;
    }
    /**
     * Declared after the methods, but still initialised before any constructor body runs, so a
     * null JSON object leaves 2 and "".
     */
    int map_tiles_type = 2;
    String map_tiles = "";

    public AdCos getAdCos() {
        return adCos;
    }

    /**
     * Taken from freeWaitTime, 0 when missing, and kept across parceling.
     */
    public int getFreewaitTime() {
        return freewaitTime;
    }

}
