/*
 * Holds two long ranks and a text note and moves them between Android components as a Parcelable,
 * writing and reading the three fields in the same fixed order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SysOrderComment implements Parcelable {

    public long rank1;
    public long rank2;
    public String note;

    public static final Creator<SysOrderComment> CREATOR = new Creator<SysOrderComment>() {
        @Override
        public SysOrderComment createFromParcel(Parcel in) {
            return new SysOrderComment(in);
        }

        @Override
        public SysOrderComment[] newArray(int size) {
            return new SysOrderComment[size];
        }
    };

    public SysOrderComment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, rank1 then rank2 then note, so swapping the
     * first two reads would silently swap the ranks.
     */
    protected SysOrderComment(Parcel in) {
        rank1 = in.readLong();
        rank2 = in.readLong();
        note = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rank1);
        dest.writeLong(rank2);
        dest.writeString(note);
    }
}
