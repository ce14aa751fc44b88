/* Stand-in for Play services' Status: the status code of an API call. */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    public static final Status g = new Status(0);
    /** Internal error. */
    public static final Status j = new Status(8);

    /** The status code; 0 is success. */
    public final int b;

    public Status(int code) {
        b = code;
    }

    /** True on success. */
    public boolean f0() {
        return b <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + b + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(b);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
