/*
 * Read-only attendee record. Every field is private with a getter but no setter or constructor, so
 * values can only arrive through reflection-based filling. Otherwise they stay null, or 0 for
 * status.
 */
package cn.jalvira.model;

/**
 * 会议管理中的参会人员记录。other 为票务附加项的 JSON 字符串。
 */
public class MeetingManage {
    private String name;
    private String mobile;
    private String company;
    private String region;
    /**
     * status is an int code, and its values are not defined in this class.
     */
    private int status;
    private String signupTime;
    private String auditTime;
    private String signinTime;
    private String invitationTime;
    /**
     * other is kept as unparsed text, so any JSON parsing is left to the reader.
     */
    private String other;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCompany() {
        return company;
    }

    public String getRegion() {
        return region;
    }

    public int getStatus() {
        return status;
    }

    public String getSignupTime() {
        return signupTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getSigninTime() {
        return signinTime;
    }

    public String getInvitationTime() {
        return invitationTime;
    }

    public String getOther() {
        return other;
    }
}
