/*
 * Parcelable holder for the address and title of a web or PDF page, passed between screens by
 * writing url and then title and reading them back in that order.
 */
package com.torderix.kr.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开网页或PDF时传给页面的地址与标题
 */
public class SkipBean implements Parcelable {
    private String url;
    private String title;

    public SkipBean() {
    }

    protected SkipBean(Parcel in) {
        // Same order as writeToParcel. Both fields are strings, so a swap would not fail; it would
        // silently exchange the two values.
        url = in.readString();
        title = in.readString();
    }

    public static final Creator<SkipBean> CREATOR = new Creator<SkipBean>() {
        @Override
        public SkipBean createFromParcel(Parcel in) {
            return new SkipBean(in);
        }

        @Override
        public SkipBean[] newArray(int size) {
            return new SkipBean[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Title has no setter, so a bean built with the empty constructor reports null until a value
     * arrives through a parcel.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(title);
    }
}
