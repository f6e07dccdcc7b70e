/*
 * Wraps a user profile together with card details (company, position, a long publics value,
 * address, industry) and makes the bundle Parcelable. writeToParcel and the Parcel constructor
 * handle the six fields in the same order, nesting the ImsUserInfo as its own parcelable.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsUserInfoCard implements Parcelable {

    public ImsUserInfo imsUserInfo;
    public String company;
    public String position;
    public long publics;
    public String companyAddress;
    public String industry;

    public ImsUserInfoCard (){}



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imsUserInfo, flags);
        dest.writeString(company);
        dest.writeString(position);
        dest.writeLong(publics);
        dest.writeString(companyAddress);
        dest.writeString(industry);

    }

    public static final Creator<ImsUserInfoCard> CREATOR = new Creator<ImsUserInfoCard>() {
        @Override
        public ImsUserInfoCard createFromParcel(Parcel source) {
            return new ImsUserInfoCard(source);
        }

        @Override
        public ImsUserInfoCard[] newArray(int size) {
            return new ImsUserInfoCard[size];
        }
    };

    protected ImsUserInfoCard(Parcel in) {
        // Passing ImsUserInfo's class loader lets the nested object's CREATOR be found when
        // unparcelling; a null written by writeParcelable comes back as null.
        imsUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
        company  = in.readString();
        position = in.readString();
        publics = in.readLong();
        companyAddress = in.readString();
        industry = in.readString();
    }
}
