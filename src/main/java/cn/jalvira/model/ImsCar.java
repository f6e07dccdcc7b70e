/*
 * Carries one vehicle record together with its trip-plan fields so it can be passed between
 * Android components as a Parcelable. Callers fill the public fields directly. writeToParcel
 * flattens them, and CREATOR rebuilds them through the Parcel constructor. Both sides must keep
 * the same field order and the same read and write types. PAR_KEY is a fixed string constant that
 * callers can use as a lookup key.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsCar implements Parcelable {

    public static final String PAR_KEY = "cn.jalvira.model.ImsCar";
    public String m_szCarID;
    public String m_szCarNumber;
    public String m_szCarType;
    public long m_ulCarPersons;
    public String m_szDriverID;
    public String m_szCarStartPlace;
    public String m_szCarDriverName;
    public String m_szCarDriverReqTimes;
    public String m_ulDriverPhoneNum;

    public String m_szPlanID;
    public String m_szPlanDays;
    public long m_ulPlanPersons;
    public String m_szPlanStartDate;
    public String m_szPlanEndTime;
    public String m_szPlanStartPlace;
    public String m_szPlanEndPlace;
    public String m_szPlanDriver;
    public String m_szPlanRemark;
    public String m_szStartKilometer;
    public String m_szEndKilometer;
    public String m_szPlanCreateTime;
    public String m_szPlanStatus;
    public String m_szPlanCancelTime;
    public String m_szPlanEnder;
    public String m_szUserName;
    public String m_szIsFeedBack;


    public ImsCar() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data is positional, so
     * inserting, removing or reordering one field on only one side shifts every later value. For
     * example, two strings would then be read where a long was written.
     */
    protected ImsCar(Parcel in) {
        m_szCarID = in.readString();
        m_szCarNumber = in.readString();
        m_szCarType = in.readString();
        // This field and m_ulPlanPersons are the only longs. Every other field, m_ulDriverPhoneNum
        // included, goes through readString/writeString.
        m_ulCarPersons = in.readLong();
        m_szDriverID = in.readString();
        m_szCarStartPlace = in.readString();
        m_szCarDriverName = in.readString();
        m_szCarDriverReqTimes = in.readString();
        m_ulDriverPhoneNum = in.readString();
        m_szPlanID = in.readString();
        m_szPlanDays = in.readString();
        m_ulPlanPersons = in.readLong();
        m_szPlanStartDate = in.readString();
        m_szPlanEndTime = in.readString();
        m_szPlanStartPlace = in.readString();
        m_szPlanEndPlace = in.readString();
        m_szPlanDriver = in.readString();
        m_szPlanRemark = in.readString();
        m_szStartKilometer = in.readString();
        m_szEndKilometer = in.readString();
        m_szPlanCreateTime = in.readString();
        m_szPlanStatus = in.readString();
        m_szPlanCancelTime = in.readString();
        m_szPlanEnder = in.readString();
        m_szUserName = in.readString();
        m_szIsFeedBack = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szCarID);
        dest.writeString(m_szCarNumber);
        dest.writeString(m_szCarType);
        dest.writeLong(m_ulCarPersons);
        dest.writeString(m_szDriverID);
        dest.writeString(m_szCarStartPlace);
        dest.writeString(m_szCarDriverName);
        dest.writeString(m_szCarDriverReqTimes);
        dest.writeString(m_ulDriverPhoneNum);
        dest.writeString(m_szPlanID);
        dest.writeString(m_szPlanDays);
        dest.writeLong(m_ulPlanPersons);
        dest.writeString(m_szPlanStartDate);
        dest.writeString(m_szPlanEndTime);
        dest.writeString(m_szPlanStartPlace);
        dest.writeString(m_szPlanEndPlace);
        dest.writeString(m_szPlanDriver);
        dest.writeString(m_szPlanRemark);
        dest.writeString(m_szStartKilometer);
        dest.writeString(m_szEndKilometer);
        dest.writeString(m_szPlanCreateTime);
        dest.writeString(m_szPlanStatus);
        dest.writeString(m_szPlanCancelTime);
        dest.writeString(m_szPlanEnder);
        dest.writeString(m_szUserName);
        dest.writeString(m_szIsFeedBack);
    }

    /**
     * Android uses this to rebuild ImsCar instances and typed arrays when unparceling.
     */
    public static final Creator<ImsCar> CREATOR = new Creator<ImsCar>() {
        @Override
        public ImsCar createFromParcel(Parcel in) {
            return new ImsCar(in);
        }

        @Override
        public ImsCar[] newArray(int size) {
            return new ImsCar[size];
        }
    };
}
