/*
 * Public-field record with an id, two timestamps, a name, a code and a sort key that can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor move the
 * five strings and then the long sort value in one fixed order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Categorys implements Parcelable {

    public String base_Id;
    public String base_CreateTime;
    public String base_Name;
    public String base_UpdateTime;
    public String code_No;
    public long sort;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.base_Name);
        dest.writeString(this.base_UpdateTime);
        dest.writeString(this.code_No);
        dest.writeLong(this.sort);
    }

    /**
     * Leaves every field null or zero so callers can fill the public fields directly.
     */
    public Categorys() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order as writeToParcel, with the long sort value last on both sides.
     */
    protected Categorys(Parcel in) {
        this.base_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.base_Name = in.readString();
        this.base_UpdateTime = in.readString();
        this.code_No = in.readString();
        this.sort = in.readLong();
    }

    public static final Parcelable.Creator<Categorys> CREATOR = new Parcelable.Creator<Categorys>() {
        @Override
        public Categorys createFromParcel(Parcel source) {
            return new Categorys(source);
        }

        @Override
        public Categorys[] newArray(int size) {
            return new Categorys[size];
        }
    };
}
