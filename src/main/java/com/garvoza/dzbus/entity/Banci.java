/*
 * Holds twelve schedule fields for one line and implements Parcelable so it can be placed in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, since a Parcel stores values by position, not by name.
 */
package com.garvoza.dzbus.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Banci implements Parcelable {

    public long timeSlotId;
    public long lineId;
    public String hour;
    public long time;
    public String lineName;
    public String day;
    public int seats;
    public String timeSlot;
    public int ticket;
    public int type;
    public long id;
    public int restrict;
    

    /**
     * Reads in writeToParcel's order. A new field must be read and written at the same place in
     * both methods, or every later value is read from the wrong position.
     */
    protected Banci(Parcel in) {
        timeSlotId = in.readLong();
        lineId = in.readLong();
        hour = in.readString();
        time = in.readLong();
        lineName = in.readString();
        day = in.readString();
        seats = in.readInt();
        timeSlot = in.readString();
        ticket = in.readInt();
        type = in.readInt();
        id = in.readLong();
        restrict = in.readInt();
       
    }

    public static final Creator<Banci> CREATOR = new Creator<Banci>() {
        @Override
        public Banci createFromParcel(Parcel in) {
            return new Banci(in);
        }

        @Override
        public Banci[] newArray(int size) {
            return new Banci[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeSlotId);
        dest.writeLong(lineId);
        dest.writeString(hour);
        dest.writeLong(time);
        dest.writeString(lineName);
        dest.writeString(day);
        dest.writeInt(seats);
        dest.writeString(timeSlot);
        dest.writeInt(ticket);
        dest.writeInt(type);
        dest.writeLong(id);
        dest.writeInt(restrict);
        
    }

}
