/*
 * Holds one text message and implements Parcelable so it can be passed in an Intent or Bundle.
 * writeToParcel writes the fields in a fixed order, the Parcel constructor reads them back in that
 * same order, and CREATOR is what the platform calls to rebuild an instance.
 */
package com.fenrorex.settings.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of content://sms/, handed from the inbox to the detail screen.
 */
public class SMSEntity implements Parcelable {
    private int id;
    private String address;
    private String persion;
    private String body;
    private String type;
    private long date;
    private boolean read;

    public SMSEntity() {
    }

    /**
     * The reads must follow writeToParcel exactly in order and type; if a field is added at a
     * different place in each, every later field reads the wrong bytes.
     */
    protected SMSEntity(Parcel in) {
        id = in.readInt();
        address = in.readString();
        persion = in.readString();
        body = in.readString();
        type = in.readString();
        date = in.readLong();
        // read travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        read = in.readByte() != 0;
    }

    public static final Creator<SMSEntity> CREATOR = new Creator<SMSEntity>() {
        @Override
        public SMSEntity createFromParcel(Parcel in) {
            return new SMSEntity(in);
        }

        @Override
        public SMSEntity[] newArray(int size) {
            // Used by the platform to make arrays of this type when it unparcels a list of
            // messages.
            return new SMSEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(address);
        dest.writeString(persion);
        dest.writeString(body);
        dest.writeString(type);
        dest.writeLong(date);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersion() {
        return persion;
    }

    public void setPersion(String persion) {
        this.persion = persion;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
