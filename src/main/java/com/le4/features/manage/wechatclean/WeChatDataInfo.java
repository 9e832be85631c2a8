/*
 * Holds a scanned folder or category: name, byte size, path, a check flag, a tag and nested
 * children. It is Parcelable, so it can be put into an Intent or Bundle.
 */
package com.le4.features.manage.wechatclean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WeChatDataInfo implements Comparable<WeChatDataInfo>, Parcelable {

    public String name;
    public long mSize;
    public String mPath;
    public boolean check;
    public String tag;

    /**
     * Reports every pair as equal, so sorting keeps the existing order.
     */
    @Override
    public int compareTo(WeChatDataInfo another) {
        return 0;
    }

    public ArrayList<WeChatDataInfo> dataArrayList = new ArrayList<WeChatDataInfo>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; writeList writes each
        // child recursively as a Parcelable.
        dest.writeString(name);
        dest.writeLong(mSize);
        dest.writeString(mPath);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeList(this.dataArrayList);
    }

    public WeChatDataInfo() {
    }

    protected WeChatDataInfo(Parcel in) {
        this.name = in.readString();
        this.mSize = in.readLong();
        this.mPath = in.readString();
        this.check = in.readByte() != 0;
        this.tag = in.readString();
        this.dataArrayList = new ArrayList<WeChatDataInfo>();
        // Reads children with this class's loader, so nested entries are rebuilt through CREATOR.
        in.readList(this.dataArrayList, WeChatDataInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<WeChatDataInfo> CREATOR = new Parcelable.Creator<WeChatDataInfo>() {
        @Override
        public WeChatDataInfo createFromParcel(Parcel source) {
            return new WeChatDataInfo(source);
        }

        @Override
        public WeChatDataInfo[] newArray(int size) {
            return new WeChatDataInfo[size];
        }
    };
}
