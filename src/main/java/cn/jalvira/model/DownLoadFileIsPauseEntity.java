/*
 * Mutable status holder reporting a download's pause, success and error flags, a long length value
 * and an error message, with no Parcel support.
 */
package cn.jalvira.model;

/**
 * 下载是否暂停传值
 */
public class DownLoadFileIsPauseEntity {

    /**
     * All flags start false, the length at zero and the message empty, so a freshly built instance
     * reports no pause, success or error and a non-null message.
     */
    private boolean m_bIsPause = false;//是否暂停
    private boolean m_bIsSuccess = false;//是否完成
    private long m_ulFileLength = 0;//下载意题开始的位置,长度。
    private boolean m_bIsError = false;//是否错误
    private String m_bErrorMsg = "";//错误提示信息

    public boolean isM_bIsPause() {
        return m_bIsPause;
    }

    public void setM_bIsPause(boolean m_bIsPause) {
        this.m_bIsPause = m_bIsPause;
    }

    public long getM_ulFileLength() {
        return m_ulFileLength;
    }

    public void setM_ulFileLength(long m_ulFileLength) {
        this.m_ulFileLength = m_ulFileLength;
    }

    public boolean isM_bIsSuccess() {
        return m_bIsSuccess;
    }

    public void setM_bIsSuccess(boolean m_bIsSuccess) {
        this.m_bIsSuccess = m_bIsSuccess;
    }

    public boolean isM_bIsError() {
        return m_bIsError;
    }

    public void setM_bIsError(boolean m_bIsError) {
        this.m_bIsError = m_bIsError;
    }

    public String getM_bErrorMsg() {
        return m_bErrorMsg;
    }

    /**
     * Accepts null, after which getM_bErrorMsg returns null rather than the empty default.
     */
    public void setM_bErrorMsg(String m_bErrorMsg) {
        this.m_bErrorMsg = m_bErrorMsg;
    }
}
