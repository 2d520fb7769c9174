/*
 * A Parcelable holder for a bubble message's content text, type code and show flag, set through
 * setters and carried between components inside a Parcel. writeToParcel and the Parcel constructor
 * must write and read the fields in the same order, or the values get mixed up. toString gives a
 * readable dump of all three fields.
 */
package com.fenrorex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BubbleMessage implements Parcelable{

    private String content;//消息内容

    private Integer modelType;//消息类型

    private boolean isShow;

    public void setContent(String content) {
        this.content = content;
    }


    public void setModelType(Integer modelType) {
        this.modelType = modelType;
    }

    public void setShow(boolean show) {
        isShow = show;
    }





    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        // writeValue, unlike writeInt, keeps a null modelType, and readValue in the constructor
        // restores it.
        dest.writeValue(this.modelType);
        // The boolean is stored as one byte, and on reading any nonzero byte counts as true.
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    public BubbleMessage() {
    }

    /**
     * The reads mirror writeToParcel's order of content, modelType, then isShow.
     */
    protected BubbleMessage(Parcel in) {
        this.content = in.readString();
        this.modelType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isShow = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BubbleMessage> CREATOR = new Parcelable.Creator<BubbleMessage>() {
        @Override
        public BubbleMessage createFromParcel(Parcel source) {
            return new BubbleMessage(source);
        }

        @Override
        public BubbleMessage[] newArray(int size) {
            return new BubbleMessage[size];
        }
    };

    @Override
    public String toString() {
        return "BubbleMessage{" +
                "content='" + content + '\'' +
                ", modelType=" + modelType +
                ", isShow=" + isShow +
                '}';
    }
}
