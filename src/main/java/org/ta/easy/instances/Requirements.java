/*
 * Turns a JSON description of a registration form into settings the UI can query. It covers the
 * minimum and maximum phone length, whether each personal field is shown and required, and which
 * sign-in methods are enabled. Any missing piece of JSON falls back to a default. The phone length
 * defaults to 8 to 15, each field to shown and required, and sign-in to SMS only. The outer class
 * and its nested Field and Auth objects each write themselves to a Parcel and read themselves back
 * in matching order.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.json.JSONObject;

public class Requirements implements Parcelable {
    private final int MIN = 8;
    private final int MAX = 15;
    private Field firstName, lastName, middleName, email;
    private Auth auth;
    private int phoneLengthMin = MIN;
    private int phoneLengthMax = MAX;

    public Requirements(final JSONObject object) {
        if (object != null) {
            // When phone_length is absent, the bounds stay at 8 and 15; when only one key is
            // present, the other takes its default. Nothing checks that min is not greater than
            // max.
            final JSONObject phoneLength = object.optJSONObject("phone_length");
            if (phoneLength != null) {
                phoneLengthMin = phoneLength.optInt("min", MIN);
                phoneLengthMax = phoneLength.optInt("max", MAX);
            }

            // optJSONObject returns null for a missing or non-object key, and Field and Auth then
            // keep their defaults.
            final JSONObject first_name = object.optJSONObject("first_name");
            final JSONObject last_name = object.optJSONObject("last_name");
            final JSONObject middle_name = object.optJSONObject("middle_name");
            final JSONObject email = object.optJSONObject("email");
            final JSONObject auth = object.optJSONObject("auth");

            this.firstName = new Field(first_name);
            this.lastName = new Field(last_name);
            this.middleName = new Field(middle_name);
            this.email = new Field(email);
            this.auth = new Auth(auth);
        } else { // no info from the service (AuthSmsActivity's default): each field as its defaults say
            // All four references point to one shared Field object; writeToParcel writes it four
            // times, so a copy read from a Parcel gets four separate objects.
            this.firstName = this.lastName = this.middleName = this.email = new Field(new JSONObject());
            this.auth = new Auth(new JSONObject());
        }
    }

    /**
     * Reads two ints and then five parcelables, in the same order writeToParcel writes them;
     * changing one side without the other breaks reading.
     */
    protected Requirements(Parcel in) {
        phoneLengthMin = in.readInt();
        phoneLengthMax = in.readInt();
        firstName = in.readParcelable(Field.class.getClassLoader());
        lastName = in.readParcelable(Field.class.getClassLoader());
        middleName = in.readParcelable(Field.class.getClassLoader());
        email = in.readParcelable(Field.class.getClassLoader());
        auth = in.readParcelable(Auth.class.getClassLoader());
    }

    public int getPhoneMaxLength() {
        return phoneLengthMax;
    }

    public int getPhoneMinLength() {
        return phoneLengthMin;
    }

    /**
     * Returns a View visibility constant rather than a boolean. VISIBLE or GONE can be passed
     * straight to setVisibility, and GONE also frees the view's layout space.
     */
    public int isFirstNameVisible() {
        return firstName._display ? View.VISIBLE : View.GONE;
    }

    public int isLastNameVisible() {
        return lastName._display ? View.VISIBLE : View.GONE;
    }

    public int isMiddleNameVisible() {
        return middleName._display ? View.VISIBLE : View.GONE;
    }

    public int isEmailVisible() {
        return email._display ? View.VISIBLE : View.GONE;
    }

    /**
     * True when at least one of the four fields is displayed; false only when all four are hidden.
     */
    public boolean isPersonalInfoHidden() {
        return firstName._display || lastName._display || middleName._display || email._display;
    }

    public boolean isFirstNameRequired() {
        return firstName._require;
    }

    public boolean isLastNameRequired() {
        return lastName._require;
    }

    public boolean isMiddleNameRequired() {
        return middleName._require;
    }

    public boolean isEmailRequired() {
        return email._require;
    }

    /**
     * Counts only Facebook and Google; the SMS and call methods do not affect the result.
     */
    public boolean isSocialAuthAvailable() {
        return this.auth != null && (this.auth._facebook || this.auth._google);
    }

    public boolean isAuthFacebookAvailable() {
        return this.auth != null && this.auth._facebook;
    }

    public boolean isAuthGoogleAvailable() {
        return this.auth != null && this.auth._google;
    }

    public boolean isAuthCallAvailable() {
        return this.auth != null && this.auth._call;
    }

    /**
     * Reflects the SMS flag, which is true by default when the auth object is missing or empty.
     */
    public boolean isBasicAuthAvailable() {
        return this.auth != null && this.auth._sms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(phoneLengthMin);
        dest.writeInt(phoneLengthMax);
        dest.writeParcelable(firstName, flags);
        dest.writeParcelable(lastName, flags);
        dest.writeParcelable(middleName, flags);
        dest.writeParcelable(email, flags);
        dest.writeParcelable(auth, flags);
    }

    public static final Creator<Requirements> CREATOR = new Creator<Requirements>() {
        @Override
        public Requirements createFromParcel(Parcel in) {
            return new Requirements(in);
        }

        @Override
        public Requirements[] newArray(int size) {
            return new Requirements[size];
        }
    };

    /**
     * Per-field display and require flags for one form field, both true by default.
     */
    private static class Field implements Parcelable {
        boolean _display = true;
        boolean _require = true;

        Field(final JSONObject object) {
            // An empty object leaves both flags at true, which is also what optBoolean gives for
            // missing keys.
            if (object != null && object.length() > 0) {
                this._display = object.optBoolean("display", true);
                this._require = object.optBoolean("require", true);
            }
        }

        /**
         * One byte per flag, display first; only the byte 1 reads as true, which matches the 1 or
         * 0 that writeToParcel writes.
         */
        private Field(Parcel in) {
            this._display = in.readByte() == 0x01;
            this._require = in.readByte() == 0x01;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this._display ? 0x01 : 0x00));
            dest.writeByte((byte) (this._require ? 0x01 : 0x00));
        }

        public static final Creator<Field> CREATOR = new Creator<Field>() {
            @Override
            public Field createFromParcel(Parcel in) {
                return new Field(in);
            }

            @Override
            public Field[] newArray(int size) {
                return new Field[size];
            }
        };
    }

    /**
     * Flags for the sign-in methods; the defaults enable SMS alone.
     */
    private static class Auth implements Parcelable {
        boolean _sms = true;
        boolean _call = false;
        boolean _google = false;
        boolean _facebook = false;

        Auth(final JSONObject object) {
            if (object != null && object.length() > 0) {
                _sms = object.optBoolean("sms", true);
                _call = object.optBoolean("call", false);
                _google = object.optBoolean("google", false);
                _facebook = object.optBoolean("facebook", false);
            }
        }

        /**
         * Reads bytes in the order SMS, call, Google, Facebook, the same order writeToParcel uses;
         * any non-zero byte counts as true.
         */
        Auth(Parcel in) {
            _sms = in.readByte() != 0x00;
            _call = in.readByte() != 0x00;
            _google = in.readByte() != 0x00;
            _facebook = in.readByte() != 0x00;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (_sms ? 0x01 : 0x00));
            dest.writeByte((byte) (_call ? 0x01 : 0x00));
            dest.writeByte((byte) (_google ? 0x01 : 0x00));
            dest.writeByte((byte) (_facebook ? 0x01 : 0x00));
        }

        public static final Creator<Auth> CREATOR = new Creator<Auth>() {
            @Override
            public Auth createFromParcel(Parcel in) {
                return new Auth(in);
            }

            @Override
            public Auth[] newArray(int size) {
                return new Auth[size];
            }
        };
    }
}
