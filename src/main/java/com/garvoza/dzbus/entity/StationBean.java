/*
 * Holds a station's id, name, address and selection flag, and implements Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them.
 */
package com.garvoza.dzbus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站点
 */
public class StationBean implements Parcelable{

    public long id;
    public String name;
    public String address;
    public boolean isSelected;

    /**
     * Must mirror writeToParcel's order; the boolean is stored as one byte, and any nonzero byte
     * reads back as true.
     */
    protected StationBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<StationBean> CREATOR = new Creator<StationBean>() {
        @Override
        public StationBean createFromParcel(Parcel in) {
            return new StationBean(in);
        }

        @Override
        public StationBean[] newArray(int size) {
            return new StationBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
