/*
 * Pairs a phone contact's name and number with a user record, and parcels them with the user
 * nested inside.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileFriendModel implements Parcelable {
    public String m_szName;
    public String m_szNumber;
    public ImsUserInfo m_szUserInfo;

    /**
     * Takes the number before the name, unlike the field declarations, so callers must pass them
     * in this order.
     */
    public MobileFriendModel(String m_szNumber, String m_szName, ImsUserInfo m_szUserInfo) {
        this.m_szNumber = m_szNumber;
        this.m_szName = m_szName;
        this.m_szUserInfo = m_szUserInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The number goes first, then the name, then the nested user. The parcel constructor reads
        // them in the same sequence, and a null user is written and read back as null.
        dest.writeString(this.m_szNumber);
        dest.writeString(this.m_szName);
        dest.writeParcelable(this.m_szUserInfo, flags);
    }

    protected MobileFriendModel(Parcel in) {
        this.m_szNumber = in.readString();
        this.m_szName = in.readString();
        this.m_szUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
    }

    public static final Creator<MobileFriendModel> CREATOR = new Creator<MobileFriendModel>() {
        @Override
        public MobileFriendModel createFromParcel(Parcel source) {
            return new MobileFriendModel(source);
        }

        @Override
        public MobileFriendModel[] newArray(int size) {
            return new MobileFriendModel[size];
        }
    };
}
