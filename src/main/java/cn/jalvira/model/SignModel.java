/*
 * Sign-in record that travels through a Parcel as ten strings. writeToParcel writes them in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in the same
 * order. Latitude and longitude are kept as text, not numbers.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到记录
 */
public class SignModel implements Parcelable {
    public String m_szName;         //项目名称
    public String m_szAddress;      //签到地点
    public String m_szRemark;       //备注
    public String m_szImage;        //签到照片
    public String m_szCreateTime;   //签到时间
    public String province;
    public String city;
    public String area;
    public String latitude;         //纬度
    public String longitude;        //经度

    public SignModel() {
    }

    /**
     * Reads must mirror writeToParcel exactly. Adding or swapping a field on only one side shifts
     * every later value; for example, city would then receive the area text.
     */
    protected SignModel(Parcel in) {
        this.m_szName = in.readString();
        this.m_szAddress = in.readString();
        this.m_szRemark = in.readString();
        this.m_szImage = in.readString();
        this.m_szCreateTime = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so unset fields round-trip as null rather than as empty text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szName);
        dest.writeString(this.m_szAddress);
        dest.writeString(this.m_szRemark);
        dest.writeString(this.m_szImage);
        dest.writeString(this.m_szCreateTime);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    public static final Creator<SignModel> CREATOR = new Creator<SignModel>() {
        @Override
        public SignModel createFromParcel(Parcel source) {
            return new SignModel(source);
        }

        @Override
        public SignModel[] newArray(int size) {
            return new SignModel[size];
        }
    };
}
