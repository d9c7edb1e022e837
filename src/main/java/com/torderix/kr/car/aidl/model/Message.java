/*
 * Parcelable message for the push service, made of a type code and text content. It crosses
 * processes by writing the two fields and reading them back in the same order.
 */
package com.torderix.kr.car.aidl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发给推送服务的消息：类型与内容
 */
public class Message implements Parcelable {
    private final int type;
    private final String content;

    public Message(int type, String content) {
        this.type = type;
        this.content = content;
    }

    protected Message(Parcel in) {
        // Reads must follow writeToParcel exactly, the int first and then the string; swapping
        // either side corrupts every message.
        type = in.readInt();
        content = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Message objects from a parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
    }
}
