/*
 * Parcelable record of a meeting place, made of string ids, a name, an int and a nested
 * ImsMeetings object that is parceled inside it.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingPlaceEntity implements Parcelable {
    public String base_Id;
    public String base_CreateTime;
    public String meetingId;
    public String name;
    public int oriID;
    /**
     * Starts as an empty ImsMeetings so that instances from the no-arg constructor have a non-null
     * meeting; the parcel constructor replaces it with whatever was written.
     */
    public ImsMeetings meeting = new ImsMeetings();

    public MeetingPlaceEntity() {

    }

    protected MeetingPlaceEntity(Parcel in) {
        this.base_Id = in.readString();
        this.base_CreateTime = in.readString();
        this.meetingId = in.readString();
        this.name = in.readString();
        this.oriID = in.readInt();
        // The class loader lets the parcel find and rebuild the nested type. This read must stay
        // last to match writeToParcel.
        this.meeting = in.readParcelable(ImsMeetings.class.getClassLoader());
    }

    public static final Creator<MeetingPlaceEntity> CREATOR = new Creator<MeetingPlaceEntity>() {
        @Override
        public MeetingPlaceEntity createFromParcel(Parcel source) {
            return new MeetingPlaceEntity(source);
        }

        @Override
        public MeetingPlaceEntity[] newArray(int size) {
            return new MeetingPlaceEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.base_Id);
        dest.writeString(this.base_CreateTime);
        dest.writeString(this.meetingId);
        dest.writeString(this.name);
        dest.writeInt(this.oriID);
        dest.writeParcelable(this.meeting, flags);
    }
}
