/*
 * Carries a meeting's descriptive data, all as strings, across Android parcels. writeToParcel and
 * the Parcel constructor use the same fifteen-field order. A field added to one must go at the
 * same position in the other, or every later string lands in the wrong field.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsMeetings implements Parcelable{
    public String province;
    public String city;
    public String banner;
    public String base_Name;
    public String address;
    public String startTime;
    public String endTime;
    public String ticketOvertime;
    public String base_Id;
    public String sponsor;
    public String ticketType;
    public String ticketPrice;
    public String status;
    public String verifyTime;
    public String ticketSetting;
    /**
     * Leaves every field null; ImsMeetingTicket uses this for its meeting field, which its packet
     * constructor never fills.
     */
    public ImsMeetings() {

    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * writeString accepts null, and readString then returns null, so unset fields survive a round
     * trip as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(province);
        parcel.writeString(city);
        parcel.writeString(banner);
        parcel.writeString(base_Name);
        parcel.writeString(address);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(ticketOvertime);
        parcel.writeString(base_Id);
        parcel.writeString(sponsor);
        parcel.writeString(ticketType);
        parcel.writeString(ticketPrice);
        parcel.writeString(status);
        parcel.writeString(verifyTime);
        parcel.writeString(ticketSetting);
    }

    /**
     * Reads back in the writer's order; strings are positional, with no field names in the parcel.
     */
    protected ImsMeetings(Parcel in){
        province = in.readString();
        city = in.readString();
        banner = in.readString();
        base_Name = in.readString();
        address = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        ticketOvertime = in.readString();
        base_Id = in.readString();
        sponsor = in.readString();
        ticketType = in.readString();
        ticketPrice = in.readString();
        status = in.readString();
        verifyTime = in.readString();
        ticketSetting = in.readString();
    }
    public static final Creator<ImsMeetings> CREATOR = new Creator<ImsMeetings>() {
        @Override
        public ImsMeetings createFromParcel(Parcel parcel) {
            return new ImsMeetings(parcel);
        }

        @Override
        public ImsMeetings[] newArray(int i) {
            return new ImsMeetings[i];
        }
    };

}
