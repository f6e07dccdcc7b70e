/*
 * Parcelable record of a type name, a kind string and a selection flag that starts false.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EntrepreneurHeaderEntity implements Parcelable {
    public String m_szTypeName;
    /**
     * A boolean, written as byte 1 or 0 between the two strings and read back as true for any
     * non-zero byte.
     */
    public boolean m_szIsSelect = false;
    public String m_KindType;//空间类型

    public EntrepreneurHeaderEntity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szTypeName);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.m_KindType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the type name, the selection byte and the kind in that order, matching writeToParcel.
     * The no-argument constructor instead leaves both strings null.
     */
    protected EntrepreneurHeaderEntity(Parcel in) {
        this.m_szTypeName = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
        this.m_KindType = in.readString();
    }

    public static final Creator<EntrepreneurHeaderEntity> CREATOR = new Creator<EntrepreneurHeaderEntity>() {
        @Override
        public EntrepreneurHeaderEntity createFromParcel(Parcel source) {
            return new EntrepreneurHeaderEntity(source);
        }

        @Override
        public EntrepreneurHeaderEntity[] newArray(int size) {
            return new EntrepreneurHeaderEntity[size];
        }
    };
}
