/*
 * Represents one node of a course outline, built from command-packet attributes either singly or
 * in bulk through parse. It is parceled as four fields in a fixed order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class MoocOutlineModel implements Parcelable{
    public String title;
    public String base_Id;
    public String id_Parent;
    public long id_Level;//2教程(与id_Parent连用，如果id_Parent存在，说明树节点隶属于教程；反之隶属于课程系列）

    /**
     * Only name, moocid and levelId are read, so id_Parent stays null on packet-built instances
     * even though it is parceled.
     */
    public MoocOutlineModel(CmdPacket packet) {
        this.title = packet.GetAttrib("name");
        this.base_Id = packet.GetAttrib("moocid");
        this.id_Level = packet.GetAttribUL("levelId");
    }

    /**
     * Each raw string in the list becomes one packet and one node, in input order; an empty list
     * returns an empty list.
     */
    public static List<MoocOutlineModel> parse(ArrayList arrayList) {
        List<MoocOutlineModel> list = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String data = (String) arrayList.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(data);
            MoocOutlineModel courseModel = new MoocOutlineModel(packet);
            list.add(courseModel);
        }
        return list;
    }

    public static final Creator<MoocOutlineModel> CREATOR = new Creator<MoocOutlineModel>() {
        @Override
        public MoocOutlineModel createFromParcel(Parcel source) {
            return new MoocOutlineModel(source);
        }

        @Override
        public MoocOutlineModel[] newArray(int size) {
            return new MoocOutlineModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.base_Id);
        dest.writeString(this.id_Parent);
        dest.writeLong(this.id_Level);
    }

    protected MoocOutlineModel(Parcel in) {
        this.title = in.readString();
        this.base_Id = in.readString();
        this.id_Parent = in.readString();
        this.id_Level = in.readLong();
    }
}
