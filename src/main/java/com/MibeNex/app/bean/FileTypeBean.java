/*
 * Holds a title, an int icon style and an array of filter strings. It passes through a Parcel by
 * writing and reading those three fields in one fixed order.
 */
package com.MibeNex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileTypeBean implements Parcelable {
    /**
     * The Parcelable framework uses CREATOR to rebuild single instances and arrays of this class.
     */
    public static final Creator<FileTypeBean> CREATOR = new Creator<FileTypeBean>() {
        @Override
        public FileTypeBean createFromParcel(Parcel in) {
            return new FileTypeBean(in);
        }

        @Override
        public FileTypeBean[] newArray(int size) {
            return new FileTypeBean[size];
        }
    };
    public String title;
    public int iconStyle;
    public  String[] filterType;

    public FileTypeBean(String title, String[] filterType, int iconStyle) {
        this.title = title;
        this.iconStyle = iconStyle;
        this.filterType = filterType;
    }

    /**
     * Reads title, then iconStyle, then filterType, matching the order in writeToParcel. Changing
     * the order in only one of the two makes fields read each other's data.
     */
    protected FileTypeBean(Parcel in) {
        title = in.readString();
        iconStyle = in.readInt();
        filterType = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(iconStyle);
        dest.writeStringArray(filterType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
