/*
 * Turns command-packet strings into simple title records and lets them travel as Parcelables.
 * parse feeds each string to a new CmdPacket and keeps only its key attribute as title. base_Id is
 * never set by the packet path, so it stays null unless assigned, yet it is still written to and
 * read from the Parcel after title.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class DayListenHotKeyListEntity implements Parcelable {


    public String title;
    public String base_Id;

    public DayListenHotKeyListEntity() {
    }

    public DayListenHotKeyListEntity(CmdPacket packet) {
        this.title = packet.GetAttrib("key");
    }

    /**
     * Every list element must be a String or the cast throws; an empty list yields an empty list,
     * one entity per string in input order.
     */
    public static List<DayListenHotKeyListEntity> parse(ArrayList list) {

        List<DayListenHotKeyListEntity> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String cmd = (String) list.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(cmd);
            DayListenHotKeyListEntity entity = new DayListenHotKeyListEntity(packet);
            arrayList.add(entity);
        }
        return arrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.base_Id);
    }

    /**
     * Reads title then base_Id, matching writeToParcel's order.
     */
    protected DayListenHotKeyListEntity(Parcel in) {
        this.title = in.readString();
        this.base_Id = in.readString();
    }

    public static final Creator<DayListenHotKeyListEntity> CREATOR = new Creator<DayListenHotKeyListEntity>() {
        @Override
        public DayListenHotKeyListEntity createFromParcel(Parcel source) {
            return new DayListenHotKeyListEntity(source);
        }

        @Override
        public DayListenHotKeyListEntity[] newArray(int size) {
            return new DayListenHotKeyListEntity[size];
        }
    };

}
