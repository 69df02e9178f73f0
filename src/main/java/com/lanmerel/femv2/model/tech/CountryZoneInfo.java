/*
 * Holds one country zone record of four strings and carries it between Android components through
 * a Parcel. The Parcel constructor must read the strings in the same order that writeToParcel
 * writes them, and CREATOR sends unparceling to that constructor.
 */
package com.lanmerel.femv2.model.tech;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryZoneInfo implements Parcelable {

    private String countryCode;
    private String countryEn;
    private String countryCn;
    private String countryNo;

    /**
     * The parameter named code is stored in countryCode. No argument is checked, so any field may
     * be null.
     */
    public CountryZoneInfo(String code, String countryEn, String countryCn, String countryNo) {
        this.countryCode = code;
        this.countryEn = countryEn;
        this.countryCn = countryCn;
        this.countryNo = countryNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getCountryCn() {
        return countryCn;
    }

    public void setCountryCn(String countryCn) {
        this.countryCn = countryCn;
    }

    public String getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(String countryNo) {
        this.countryNo = countryNo;
    }

    /**
     * Reads countryCode, countryEn, countryCn and then countryNo, which is the write order in
     * writeToParcel. Reordering either side would shift each value into a neighbouring field
     * without any error.
     */
    protected CountryZoneInfo(Parcel in) {
        countryCode = in.readString();
        countryEn = in.readString();
        countryCn = in.readString();
        countryNo = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances. newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<CountryZoneInfo> CREATOR = new Creator<CountryZoneInfo>() {
        @Override
        public CountryZoneInfo createFromParcel(Parcel in) {
            return new CountryZoneInfo(in);
        }

        @Override
        public CountryZoneInfo[] newArray(int size) {
            return new CountryZoneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so null fields survive the round trip.
        dest.writeString(countryCode);
        dest.writeString(countryEn);
        dest.writeString(countryCn);
        dest.writeString(countryNo);
    }

    @Override
    public String toString() {
        // Every field is wrapped in quotes, and a null field prints as 'null'.
        return "CountryZoneInfo{" +
                "countryCode='" + countryCode + '\'' +
                ", countryEn='" + countryEn + '\'' +
                ", countryCn='" + countryCn + '\'' +
                ", countryNo='" + countryNo + '\'' +
                '}';
    }
}
