/*
 * Holds a taxi service's public profile, parsed from a JSON object: about and welcome texts, name,
 * phone prefix, phone list, privacy policy, city name with map position, and requirements.
 * Building it also changes shared state. It sets the brand colour and city on the TaxiService
 * singleton, and it can save the colour to the UserInfo SharedPreferences. The raw JSON is kept so
 * that getContentValues can store it as a row, and the Cursor constructor can rebuild the object
 * by parsing column 0 again. Instances travel as Parcelables, with strings written as
 * length-prefixed UTF-8 bytes.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;

public class TaxiServiceInfo implements Parcelable {

    private String _about;
    private String _hello;
    private String _name;
    private String _privacy_policy;
    private String reCaptcha;
    private String _prefix;
    /**
     * Starts empty and only grows while the JSON is parsed; the parcel constructor replaces it
     * with a new list.
     */
    private List<String> _phones = new ArrayList<>();
    private String _json;
    private String _city;
    /**
     * The point (0,0) also means "no city" for isCityEmpty, and it stays at that value when the
     * JSON has no city object.
     */
    private LatLng _position = new LatLng(0, 0);

    /**
     * Null unless the JSON has a requirements key; a null value survives the parcel round trip as
     * null.
     */
    private Requirements _requirements;

    /**
     * Applies the brand colour first, then copies the fields. A missing optional key gets an empty
     * default, but a colors object without branded, or a city without a point object, throws
     * JSONException.
     */
    public TaxiServiceInfo(Context ctx, JSONObject r) throws JSONException {

        int templ = Integer.parseInt(r.optString("template", "1"));

        // When colors is absent, the default text gives branded "-1", so the saved colour is used.
        JSONObject colors = new JSONObject(r.optString("colors", "{\"branded\":\"-1\"}"));
        SharedPreferences sPref = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        // Both "-1" and "null" fall back to the colour last saved under colorBrand, or #05C800 if
        // none was saved. Any other value is parsed, passed to TaxiService as an int and as text,
        // and saved with commit for the next launch. Example: branded "#FF0000" sets red and
        // stores "#FF0000". A value Color.parseColor cannot read throws IllegalArgumentException
        // before anything is saved.
        if (colors.get("branded").toString().equals("-1")) {
            String brandColor = sPref.getString("colorBrand", "#05C800");
            TaxiService.getInstance().setBrandColor(Color.parseColor(brandColor));
            TaxiService.getInstance().setBrandColor2(brandColor);
        } else if (!colors.get("branded").toString().equals("null")) {
            TaxiService.getInstance().setBrandColor(Color.parseColor(colors.get("branded").toString()));
            TaxiService.getInstance().setBrandColor2(colors.get("branded").toString());
            ed.putString("colorBrand", colors.get("branded").toString()).commit();
        } else {
            String brandColor = sPref.getString("colorBrand", "#05C800");
            TaxiService.getInstance().setBrandColor(Color.parseColor(brandColor));
            TaxiService.getInstance().setBrandColor2(brandColor);
        }

        if (r == null) return;
        _json = r.toString();
        _about = r.optString("about", "");
        _hello = r.optString("hello", "");
        _name = r.optString("name", "");
        _prefix = r.optString("prefix", "");

        // optJSONArray returns null when phones is missing or is not an array, which leaves the
        // list empty.
        JSONArray arr = r.optJSONArray("phones");
        if (null != arr)
            for (int i = 0; i < arr.length(); i++) {
                _phones.add(arr.getString(i));
            }

        if (r.has("requirements")) {
            _requirements = new Requirements(r.optJSONObject("requirements"));
            // recaptcha is read from inside the requirements object, not from the top level.
            if (r.optJSONObject("requirements").has("recaptcha")) {
                reCaptcha = r.optJSONObject("requirements").getString("recaptcha");
            }
        }

        // optString gives "" for a missing key, so _privacy_policy stays null unless a non-empty
        // value is sent; isPrivacyAvailable checks for both cases.
        String cpp = r.optString("privacy_policy");
        if (null != cpp && !cpp.isEmpty()) {
            _privacy_policy = cpp;
        }

        // A city object must contain point; lat and lng each default to 0, so a point without
        // coordinates makes isCityEmpty return true.
        if (r.has("city")) {
            JSONObject cityInfo = r.getJSONObject("city");

            JSONObject point = cityInfo.getJSONObject("point");

            _city = cityInfo.optString("name", "");
            TaxiService.getInstance().setCity(_city);
            _position = new LatLng(point.optDouble("lat", 0.0d), point.optDouble("lng", 0.0d));
        }
    }

    public String getReCaptcha() {
        return reCaptcha;
    }

    /**
     * Stores the raw JSON in the title column, keyed by val "info"; the Cursor constructor expects
     * that JSON back in column 0.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("val", "info");
        cv.put("title", _json);
        return cv;
    }

    /**
     * Rebuilding from a row repeats every side effect of the JSON constructor, including the brand
     * colour and city updates on TaxiService.
     */
    public TaxiServiceInfo(Context ctx, Cursor c) throws JSONException {
        this(ctx, new JSONObject(c.getString(0)));
    }

    public String getPhoneCountryCodePrefixInfo() {
        return _prefix;
    }

    public String getAbout() {
        return _about;
    }

    public Requirements getRequirements() {
        return _requirements;
    }

    /**
     * Uses an exact comparison with zero, so a real point at 0,0 also counts as empty.
     */
    public boolean isCityEmpty() {
        return _position.latitude == 0d && _position.longitude == 0d;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getCity() {
        return _city;
    }

    public boolean isPrivacyAvailable() {
        return null != _privacy_policy && !_privacy_policy.isEmpty();
    }

    public String getPrivacyPolicy() {
        return _privacy_policy;
    }

    /**
     * Replaces the two-character sequence backslash-n, not a real newline, with a line break
     * before parsing the HTML. For example, Hi\nBye written with a literal backslash becomes
     * Hi<br/>Bye.
     */
    public Spanned getSpannedAbout() {
        return Html.fromHtml(_about.replace("\\n", "<br/>"));
    }

    /**
     * Inflates feedback_about without a parent, adds spans for web URLs with Linkify, and sets
     * LinkMovementMethod so those links respond to taps.
     */
    public TextView getAboutView(Context ctx) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.feedback_about, null);
        SpannableString res = new SpannableString(getSpannedAbout());
        Linkify.addLinks(res, Linkify.WEB_URLS);
        text.setText(res);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return text;
    }

    public String getHello() {
        return _hello;
    }

    public Spanned getSpannedHello() {
        return Html.fromHtml(_hello.replace("\\n", "<br/>"));
    }

    /**
     * Same steps as getAboutView, applied to the welcome text with the same layout.
     */
    public TextView getHelloView(Context ctx) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.feedback_about, null);
        SpannableString res = new SpannableString(getSpannedHello());
        Linkify.addLinks(res, Linkify.WEB_URLS);
        text.setText(res);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return text;
    }

    public String getName() {
        return _name;
    }

    public List<String> getPhones() {
        return _phones;
    }

    // Returns true when a welcome text is present.
    public boolean isWelcomeEmpty() {
        return null != _hello && !_hello.trim().isEmpty();
    }

    /**
     * Relies on _about never being null: optString defaults to "" and readString never returns
     * null.
     */
    public boolean isAboutEmpty() {
        return _about.isEmpty();
    }

    public boolean isPhonesEmpty() {
        return _phones.isEmpty();
    }

    public boolean isNameEmpty() {
        return _name.isEmpty();
    }

    /**
     * Leaves out the city, position, raw JSON and requirements.
     */
    @Override
    public String toString() {
        return "TaxiServiceInfo{" +
                "_about=" + _about +
                ", _hello=" + _hello +
                ", _name=" + _name +
                ", _privacy_policy=" + _privacy_policy +
                ", _prefix=" + _prefix +
                ", _phones=" + _phones.toString() +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to either method
     * must be matched in the other, or every later value is read from the wrong bytes. Null
     * strings come back as "" because writeString writes them with length zero.
     */
    protected TaxiServiceInfo(Parcel in) {
        _about = readString(in);
        _hello = readString(in);
        _name = readString(in);
        _privacy_policy = readString(in);
        _prefix = readString(in);
        _city = readString(in);
        _phones = in.createStringArrayList();
        _position = in.readParcelable(LatLng.class.getClassLoader());
        _json = readString(in);
        _requirements = in.readParcelable(Requirements.class.getClassLoader());
    }

    /**
     * Reads the int length first to size the buffer, because readByteArray only succeeds when the
     * buffer length equals the stored array length.
     */
    private String readString(Parcel in) {
        byte[] buff = new byte[in.readInt()];
        in.readByteArray(buff);
        return new String(buff, StandardCharsets.UTF_8);
    }

    /**
     * Example: "café" encodes to 5 UTF-8 bytes, so 5 is written, followed by the 5-byte array. A
     * null string writes 0 and an empty array.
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
        writeString(dest, _about);
        writeString(dest, _hello);
        writeString(dest, _name);
        writeString(dest, _privacy_policy);
        writeString(dest, _prefix);
        writeString(dest, _city);
        // Parcelable fields pass the flags through; a null _requirements is written as a null
        // marker and read back as null.
        dest.writeStringList(_phones);
        dest.writeParcelable(_position, flags);
        writeString(dest, _json);
        dest.writeParcelable(_requirements, flags);
    }

    public static final Creator<TaxiServiceInfo> CREATOR = new Creator<TaxiServiceInfo>() {
        @Override
        public TaxiServiceInfo createFromParcel(Parcel in) {
            return new TaxiServiceInfo(in);
        }

        @Override
        public TaxiServiceInfo[] newArray(int size) {
            return new TaxiServiceInfo[size];
        }
    };
}
