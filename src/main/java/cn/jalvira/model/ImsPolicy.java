/*
 * Holds a policy id and title and makes them Parcelable, so that ImsPolicyNotify can nest a policy
 * with writeParcelable.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsPolicy implements Parcelable {
    public long m_ulPolicyID;
    public String m_szTitle;

    public static final Creator<ImsPolicy> CREATOR = new Creator<ImsPolicy>() {
        @Override
        public ImsPolicy createFromParcel(Parcel in) {
            return new ImsPolicy(in);
        }

        @Override
        public ImsPolicy[] newArray(int size) {
            return new ImsPolicy[size];
        }
    };

    /**
     * Writes the long before the string. The Parcel constructor reads them in that same order, and
     * swapping either side breaks unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulPolicyID);
        dest.writeString(m_szTitle);
    }

    public ImsPolicy() {
    }

    protected ImsPolicy(Parcel in) {
        m_ulPolicyID = in.readLong();
        m_szTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
