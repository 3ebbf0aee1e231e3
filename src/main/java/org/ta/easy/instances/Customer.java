/*
 * Holds the client's identity and profile, both as a shared instance from getInstance and as
 * separate instances built from a server JSON object, a database cursor or a Parcel. changeClient
 * copies every field of another instance into this one, so the shared instance can take on a
 * loaded client in place. getContentValues and the Cursor constructor share one column layout, and
 * writeToParcel and the Parcel constructor share one field order. isCustomerKnown checks the
 * credentials, and isRequirementsComplete checks the profile against a Requirements object.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;
import org.ta.easy.BuildConfig;

// The client: phone and SMS code are the credentials of every request
public class Customer implements Parcelable {
    /**
     * Created when the class loads; the constructors stay public, so other instances can exist
     * besides this one.
     */
    private static final Customer ourInstance = new Customer();

    private String _phone = "";
    private String _code = "";
    private String _token = "";
    private String _name = "";
    private String _last_name = "";
    private String _middle_name = "";
    private String _email = "";
    private String _invite_code = "";
    /**
     * The balance; set only through setAccountValue, changeClient or a Parcel, and neither the
     * JSON nor the Cursor constructor fills it.
     */
    private double _account = 0;

    public static Customer getInstance() {
        return ourInstance;
    }

    public Customer() {}

    /** Server: "name", "fam" (last name), "otch" (middle name), "email", "phone" **/
    public Customer(JSONObject object) {
        // Missing keys give empty strings, so these fields are never null after this constructor;
        // code, token and invite code keep their empty defaults.
        _phone = object.optString("phone", "");
        _name = object.optString("name", "");
        _last_name = object.optString("fam", "");
        _middle_name = object.optString("otch", "");
        _email = object.optString("email", "");
    }

    /** DataBase: srv_id, phone, code, name, fam, otch, email **/
    public Customer(Cursor cursor) {
        // Reads by column position: column 0 (srv_id) is skipped, and the query must select phone,
        // code, name, fam, otch and email as columns 1 to 6 in that order. Token, invite code and
        // balance keep their defaults.
        _phone = cursor.getString(1);
        _code = cursor.getString(2);
        _name = cursor.getString(3);
        _last_name = cursor.getString(4);
        _middle_name = cursor.getString(5);
        _email = cursor.getString(6);
    }

    /**
     * Token, invite code and balance are not put here, so a client read back from the database
     * lacks them.
     */
    public ContentValues getContentValues(int serviceId) {
        ContentValues values = new ContentValues();
        values.put("srv_id", serviceId);
        values.put("phone", _phone);
        values.put("code", _code);
        values.put("name", _name);
        values.put("fam", _last_name);
        values.put("otch", _middle_name);
        values.put("email", _email);
        return values;
    }

    /**
     * Copies field by field instead of swapping objects, so code already holding the shared
     * instance sees the new client.
     */
    public void changeClient(Customer c) {
        _phone = c._phone;
        _code = c._code;
        _token = c._token;
        _name = c._name;
        _last_name = c._last_name;
        _middle_name = c._middle_name;
        _email = c._email;
        _invite_code = c._invite_code;
        _account = c._account;
    }

    public boolean isCustomerKnown() {
        // Both the phone and the code must be non-empty; TextUtils counts null as empty.
        return !TextUtils.isEmpty(_phone) && !TextUtils.isEmpty(_code);
    }

    // true when a field the service requires is still empty (the profile must be filled)
    public boolean isRequirementsComplete(Requirements r) {
        // False for a null Requirements; otherwise it stops at the first visible, required field
        // that is empty. For example, with email required and VISIBLE and _email "", the first
        // three checks may pass but the last gives true.
        return r != null && (missing(r.isFirstNameRequired(), r.isFirstNameVisible(), _name)
                || missing(r.isLastNameRequired(), r.isLastNameVisible(), _last_name)
                || missing(r.isMiddleNameRequired(), r.isMiddleNameVisible(), _middle_name)
                || missing(r.isEmailRequired(), r.isEmailVisible(), _email));
    }

    private static boolean missing(boolean required, int visible, String value) {
        // A field counts only when it is required and its visibility equals View.VISIBLE; a GONE
        // or INVISIBLE field never counts as missing.
        return required && visible == View.VISIBLE && TextUtils.isEmpty(value);
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        _code = code;
    }

    public void setToken(String token) {
        _token = token;
    }

    public String getName() {
        return _name;
    }

    public String getLastName() {
        return _last_name;
    }

    public String getMiddleName() {
        return _middle_name;
    }

    public String getEmail() {
        return _email;
    }

    public void setAccountValue(double account) {
        _account = account;
    }

    public void setInviteCode(String code) {
        _invite_code = code;
    }

    public String getInviteCode() {
        return _invite_code;
    }

    // the profile fields the client saved (ProfileEdit, ProfileSettings)
    public void setProfile(String name, String lastName, String middleName, String email) {
        _name = name;
        _last_name = lastName;
        _middle_name = middleName;
        _email = email;
    }

    public String getVersionOS() {
        // Read from the platform on each call rather than stored, so it is neither parcelled nor
        // saved.
        return Build.VERSION.RELEASE;
    }

    public String getVersionApp() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Reads in exactly the order writeToParcel writes: phone, code, token, name, last name, middle
     * name, email, invite code, then the double balance.
     */
    protected Customer(Parcel in) {
        _phone = in.readString();
        _code = in.readString();
        _token = in.readString();
        _name = in.readString();
        _last_name = in.readString();
        _middle_name = in.readString();
        _email = in.readString();
        _invite_code = in.readString();
        _account = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_phone);
        dest.writeString(_code);
        dest.writeString(_token);
        dest.writeString(_name);
        dest.writeString(_last_name);
        dest.writeString(_middle_name);
        dest.writeString(_email);
        dest.writeString(_invite_code);
        dest.writeDouble(_account);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Lets Android rebuild a Customer from a Parcel through the protected constructor.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
