package com.valravik.android.inapp.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * What identifies an in-app message (mid, cid), its title, and whether it has been read. It is
 * stored with the message and passed to the dialog in a Bundle.
 */
public class Metadata implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    public boolean isRead;
    public String title;
    public String mid;
    public String cid;

    public Metadata() {
    }

    protected Metadata(Parcel in) {
        isRead = in.readByte() != 0;
        title = in.readString();
        mid = in.readString();
        cid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(title);
        dest.writeString(mid);
        dest.writeString(cid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
