/*
 * Carries share and hw data between Android components as a Parcelable. It holds four share
 * strings plus hwType, hwContent, hwTitle, needShare and platformType. writeToParcel writes the
 * values, and the Parcel constructor reached through CREATOR reads them back; both must use the
 * same field order. That order differs from declaration order, with platformType last.
 */
package com.torderix.kr.car.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareBean implements Parcelable {
    private int platformType;
    private int hwType;
    private String hwContent;
    private String hwTitle;

    private String shareTitle;
    private String shareDescr;
    private String shareURL;
    private String shareImage;

    private int needShare;

    /**
     * No-arg constructor for building an instance and filling it through setters before it is
     * parceled.
     */
    public ShareBean() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes: hwType, hwContent, hwTitle, shareTitle,
     * shareDescr, shareURL, shareImage, needShare, platformType. Moving or adding a field on one side only
     * shifts every later value.
     */
    protected ShareBean(Parcel in) {
        hwType = in.readInt();
        hwContent = in.readString();
        hwTitle = in.readString();
        shareTitle = in.readString();
        shareDescr = in.readString();
        shareURL = in.readString();
        shareImage = in.readString();
        needShare = in.readInt();
        platformType = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparceling, so it must stay public static
     * final and be named CREATOR. newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    public int getHwType() {
        return hwType;
    }

    public String getHwContent() {
        return hwContent;
    }

    public String getHwTitle() {
        return hwTitle;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescr() {
        return shareDescr;
    }

    public String getShareURL() {
        return shareURL;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setHwType(int hwType) {
        this.hwType = hwType;
    }

    public void setHwContent(String hwContent) {
        this.hwContent = hwContent;
    }

    public void setHwTitle(String hwTitle) {
        this.hwTitle = hwTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDescr(String shareDescr) {
        this.shareDescr = shareDescr;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public int getNeedShare() {
        return needShare;
    }

    public void setNeedShare(int needShare) {
        this.needShare = needShare;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, which also accepts null, and ints through writeInt.
     * platformType is written last even though it is declared first, matching where the
     * constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(hwType);
        parcel.writeString(hwContent);
        parcel.writeString(hwTitle);
        parcel.writeString(shareTitle);
        parcel.writeString(shareDescr);
        parcel.writeString(shareURL);
        parcel.writeString(shareImage);
        parcel.writeInt(needShare);
        parcel.writeInt(platformType);
    }
}
