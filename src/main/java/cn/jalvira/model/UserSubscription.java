/*
 * Holds one subscription that pairs a region with an industry type for a user, each with an id and
 * a display name, built from packet strings through parse or restored from a Parcel. The packet
 * constructor reads six attributes, and writeToParcel and the Parcel constructor move the same six
 * fields in one fixed order, with userid first as the only long.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 科创集团 - 我的订阅地区和行业类型数据实体
 */
public class UserSubscription implements Parcelable {

    public String id;
    public long userid;
    public String region; //地区id
    public String regionName;//地区名称
    public String type;//产业类型id
    public String typeName;//产业名称

    public UserSubscription() {
    }

    public UserSubscription(CmdPacket packet) {
        this.userid = packet.GetAttribUL("userid");
        this.id = packet.GetAttrib("id");
        this.region = packet.GetAttrib("region");
        this.type = packet.GetAttrib("type");
        this.regionName = packet.GetAttrib("regionName");
        this.typeName = packet.GetAttrib("typeName");
    }

    /**
     * Each element must be a String, which is loaded into a new CmdPacket and converted; input
     * order is kept, and an empty input gives an empty list.
     */
    public static List<UserSubscription> parse(ArrayList data) {

        List<UserSubscription> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String szData = (String) data.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(szData);
            UserSubscription model = new UserSubscription(packet);

            list.add(model);
        }
        return list;
    }

    public static final Creator<UserSubscription> CREATOR = new Creator<UserSubscription>() {
        @Override
        public UserSubscription createFromParcel(Parcel in) {
            return new UserSubscription(in);
        }

        @Override
        public UserSubscription[] newArray(int size) {
            return new UserSubscription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userid);
        dest.writeString(id);
        dest.writeString(region);
        dest.writeString(regionName);
        dest.writeString(type);
        dest.writeString(typeName);
    }

    /**
     * Reads must mirror writeToParcel exactly, since moving userid after a string would misalign
     * every later field.
     */
    protected UserSubscription(Parcel in) {
        userid = in.readLong();
        id = in.readString();
        region = in.readString();
        regionName = in.readString();
        type = in.readString();
        typeName = in.readString();
    }
}
