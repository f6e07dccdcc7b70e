/*
 * Carries one work-calendar plan entry and makes it Parcelable for passing between Android
 * components. Ten fields are strings and the plan ID is a long. writeToParcel and the Parcel
 * constructor handle them in one shared order, and CREATOR builds instances through that
 * constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsSimplePlan implements Parcelable {

    public static final String PAR_KEY = "cn.jalvira.model.ImsSimplePlan";
    public String m_szPWDID; //工作日历ID
    public long m_ulPlanID; //日历ID
    public String m_szTitle;//   日历标题
    public String m_szPlanLoad;//  日历 计划工作量
    public String m_szRealLoad; //日历 实际工作量
    public String m_szContent;//   日历    计划内容
    public String m_szStartDate;//  计划 开始时间
    public String m_szEndDate;// 计划结束时间
    public String m_szStatus;//    计划完成状态
    public String m_szRemark;//        备注
    public String m_szPlanName;//   计划所属主类（隶属于）

    public ImsSimplePlan() {
    }

    protected ImsSimplePlan(Parcel in) {
        m_szPWDID = in.readString();
        // The long ID sits second in the stream; reading it with readString or at another position
        // would misalign every later field.
        m_ulPlanID = in.readLong();
        m_szTitle = in.readString();
        m_szPlanLoad = in.readString();
        m_szRealLoad = in.readString();
        m_szContent = in.readString();
        m_szStartDate = in.readString();
        m_szEndDate = in.readString();
        m_szStatus = in.readString();
        m_szRemark = in.readString();
        m_szPlanName = in.readString();
    }

    public static final Creator<ImsSimplePlan> CREATOR = new Creator<ImsSimplePlan>() {
        @Override
        public ImsSimplePlan createFromParcel(Parcel in) {
            return new ImsSimplePlan(in);
        }

        @Override
        public ImsSimplePlan[] newArray(int size) {
            return new ImsSimplePlan[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so zero.
        return 0;
    }

    @Override
        public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szPWDID);
        dest.writeLong(m_ulPlanID);
        dest.writeString(m_szTitle);
        dest.writeString(m_szPlanLoad);
        dest.writeString(m_szRealLoad);
        dest.writeString(m_szContent);
        dest.writeString(m_szStartDate);
        dest.writeString(m_szEndDate);
        dest.writeString(m_szStatus);
        dest.writeString(m_szRemark);
        dest.writeString(m_szPlanName);
    }
}
