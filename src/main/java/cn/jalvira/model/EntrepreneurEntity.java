/*
 * Minimal id-and-name record that can be nested inside other Parcelables, as
 * EntrepreneurAreaListEntity does with four of them.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EntrepreneurEntity implements Parcelable {

    public String base_Id;
    public String base_Name;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_Name);
    }

    /**
     * Leaves both fields null so callers can assign them directly. The Parcel constructor reads
     * them back in write order, id before name.
     */
    public EntrepreneurEntity() {
    }

    protected EntrepreneurEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_Name = in.readString();
    }

    public static final Creator<EntrepreneurEntity> CREATOR = new Creator<EntrepreneurEntity>() {
        @Override
        public EntrepreneurEntity createFromParcel(Parcel source) {
            return new EntrepreneurEntity(source);
        }

        @Override
        public EntrepreneurEntity[] newArray(int size) {
            return new EntrepreneurEntity[size];
        }
    };
}
