/*
 * Holds five yes/no flags for form fields, decoded from a five-character string where '+' means
 * set, and can encode them back to that string or pass them through a Parcel as ints.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Класс по работе с полями формы
 */
public class FormStatus implements Parcelable {
    private boolean _last_name;
    private boolean _name;
    private boolean _middle;
    private boolean _email;
    private boolean _db;

    public FormStatus(String str) {
        // A null or shorter string leaves every flag false; characters after the fifth are
        // ignored.
        if(str == null || str.length() < 5) return;

        // Position 0 is last name, then name, middle name, email and the fifth flag; any character
        // other than '+' counts as unset.
        _last_name = str.charAt(0) == '+';
        _name = str.charAt(1) == '+';
        _middle = str.charAt(2) == '+';
        _email = str.charAt(3) == '+';
        _db = str.charAt(4) == '+';
    }

    public boolean hasName() { return _name; }
    public boolean hasMiddleName() { return _middle; }
    public boolean hasLastName() { return _last_name; }
    public boolean hasEmail() { return _email; }
    /**
     * True when any of the three name flags is set; email and the fifth flag do not count.
     */
    public boolean isPersonalInfoHidden() { return _name || _last_name || _middle; }

    @Override
    public String toString() {
        return "FormStatus{" +
                "lastname=" + _last_name +
                ", name=" + _name +
                ", middle=" + _middle +
                ", email=" + _email +
                ", db=" + _db +
                '}';
    }

    /**
     * Inverse of the constructor, so "+-+--" round-trips unchanged, but "x-+--" comes back as
     * "--+--" since every unset flag is written as '-'.
     */
    public String getStr() {
        String str = "";
        str += _last_name ? "+" : "-";
        str += _name ? "+" : "-";
        str += _middle ? "+" : "-";
        str += _email ? "+" : "-";
        str += _db ? "+" : "-";

        return str;
    }

    /** Parcelable **/
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_last_name ? 1 : 0);
        parcel.writeInt(_name ? 1 : 0);
        parcel.writeInt(_middle ? 1 : 0);
        parcel.writeInt(_email ? 1 : 0);
        parcel.writeInt(_db ? 1 : 0);
    }

    /**
     * Reads the flags in the order writeToParcel writes them; only the value 1 maps to true.
     */
    private FormStatus(Parcel p) {
        _last_name = p.readInt() == 1;
        _name = p.readInt() == 1;
        _middle = p.readInt() == 1;
        _email = p.readInt() == 1;
        _db = p.readInt() == 1;
    }

    public static final Parcelable.Creator<FormStatus> CREATOR = new Parcelable.Creator<FormStatus>() {
        @Override
        public FormStatus createFromParcel(Parcel parcel) { return new FormStatus(parcel); }

        @Override
        public FormStatus[] newArray(int i) { return new FormStatus[i]; }
    };
}
