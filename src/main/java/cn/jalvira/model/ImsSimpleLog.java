/*
 * Carries one work-log entry as plain strings and makes it Parcelable so it can be passed between
 * Android components, with PAR_KEY holding a key string. writeToParcel and the Parcel constructor
 * handle the eleven fields in the same order, and CREATOR builds instances through that
 * constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsSimpleLog implements Parcelable {

    public static final String PAR_KEY = "cn.jalvira.model.ImsSimpleLog";
    public String m_szID;   //工作日志ID
    public String m_szLogSummary;   //工作日志标题
    public String m_szPWDID;    //对应工作日程ID
    public String m_szPlanTitle;    //对应工作日程title
    public String m_szPlanContent;
    public String m_szPlanLoad;
    public String m_szPlanStatus;
    public String m_szRealLoad; //日志 实际工作量
    public String m_szTotalLoad;    //日历 总工作量
    public String m_szSubType;  //隶属于类型
    public String m_szCreatTime;    //创建时间

    public ImsSimpleLog() {
    }

    /**
     * Fields are read by position, so this sequence must mirror writeToParcel exactly; swapping
     * two lines would silently put, say, the plan title into the summary field.
     */
    protected ImsSimpleLog(Parcel in) {
        m_szID = in.readString();
        m_szLogSummary = in.readString();
        m_szPWDID = in.readString();
        m_szPlanTitle = in.readString();
        m_szPlanContent = in.readString();
        m_szPlanLoad = in.readString();
        m_szPlanStatus = in.readString();
        m_szRealLoad = in.readString();
        m_szTotalLoad = in.readString();
        m_szSubType = in.readString();
        m_szCreatTime = in.readString();
    }

    public static final Creator<ImsSimpleLog> CREATOR = new Creator<ImsSimpleLog>() {
        @Override
        public ImsSimpleLog createFromParcel(Parcel in) {
            return new ImsSimpleLog(in);
        }

        @Override
        public ImsSimpleLog[] newArray(int size) {
            return new ImsSimpleLog[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szID);
        dest.writeString(m_szLogSummary);
        dest.writeString(m_szPWDID);
        dest.writeString(m_szPlanTitle);
        dest.writeString(m_szPlanContent);
        dest.writeString(m_szPlanLoad);
        dest.writeString(m_szPlanStatus);
        dest.writeString(m_szRealLoad);
        dest.writeString(m_szTotalLoad);
        dest.writeString(m_szSubType);
        dest.writeString(m_szCreatTime);
    }
}
