/*
 * Carries the text fields of a meeting posting (type, name, places, times, hosts, contact numbers,
 * ticket data and content), all as strings, and moves them between Android components as a
 * Parcelable. Nothing here parses input: fields are filled by direct assignment after the no-arg
 * constructor, which leaves every field null. writeToParcel and the parcel constructor walk the
 * twenty fields in declaration order, so together they define the parcel layout.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingPostListEntity implements Parcelable {
    /**
     * The platform rebuilds instances through this field, which calls the protected parcel
     * constructor.
     */
    public static final Creator<MeetingPostListEntity> CREATOR = new Creator<MeetingPostListEntity>() {
        @Override
        public MeetingPostListEntity createFromParcel(Parcel source) {
            return new MeetingPostListEntity(source);
        }

        @Override
        public MeetingPostListEntity[] newArray(int size) {
            return new MeetingPostListEntity[size];
        }
    };
    public String m_szType;
    public String m_szName;
    public String m_szLocation;
    public String m_szSpecific_location;
    public String m_szPoster;
    public String m_szStarttime;
    public String m_szEndtime;
    public String m_szHost;
    public String m_szUndertake;
    public String m_szSignup_telephone;
    public String m_szIsopen;
    public String m_szIsshow;
    public String m_szNumber;
    public String m_szTicketname;
    public String m_szTiketprice;
    public String m_szSelltikettime;
    public String m_szSignup_endtime;
    public String m_szNotice_telephone;
    public String m_szEmail;
    public String m_szMeetingcontent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szType);
        dest.writeString(this.m_szName);
        dest.writeString(this.m_szLocation);
        dest.writeString(this.m_szSpecific_location);
        dest.writeString(this.m_szPoster);
        dest.writeString(this.m_szStarttime);
        dest.writeString(this.m_szEndtime);
        dest.writeString(this.m_szHost);
        dest.writeString(this.m_szUndertake);
        dest.writeString(this.m_szSignup_telephone);
        dest.writeString(this.m_szIsopen);
        dest.writeString(this.m_szIsshow);
        dest.writeString(this.m_szNumber);
        dest.writeString(this.m_szTicketname);
        dest.writeString(this.m_szTiketprice);
        dest.writeString(this.m_szSelltikettime);
        dest.writeString(this.m_szSignup_endtime);
        dest.writeString(this.m_szNotice_telephone);
        dest.writeString(this.m_szEmail);
        dest.writeString(this.m_szMeetingcontent);
    }

    /**
     * Leaves all fields null for the caller to assign one by one.
     */
    public MeetingPostListEntity() {
    }

    /**
     * Reads the twenty strings by position, in the same order writeToParcel wrote them; any
     * mismatch would shift every later field.
     */
    protected MeetingPostListEntity(Parcel in) {
        this.m_szType = in.readString();
        this.m_szName = in.readString();
        this.m_szLocation = in.readString();
        this.m_szSpecific_location = in.readString();
        this.m_szPoster = in.readString();
        this.m_szStarttime = in.readString();
        this.m_szEndtime = in.readString();
        this.m_szHost = in.readString();
        this.m_szUndertake = in.readString();
        this.m_szSignup_telephone = in.readString();
        this.m_szIsopen = in.readString();
        this.m_szIsshow = in.readString();
        this.m_szNumber = in.readString();
        this.m_szTicketname = in.readString();
        this.m_szTiketprice = in.readString();
        this.m_szSelltikettime = in.readString();
        this.m_szSignup_endtime = in.readString();
        this.m_szNotice_telephone = in.readString();
        this.m_szEmail = in.readString();
        this.m_szMeetingcontent = in.readString();
    }
}
