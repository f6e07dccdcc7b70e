/*
 * Wraps one search text string. It is built from a packet's searchtext attribute or from a Parcel,
 * or left empty by the no-argument constructor.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class HotSearchEntity implements Parcelable {
    public String m_szSearchtext;


    /**
     * Leaves m_szSearchtext null.
     */
    public HotSearchEntity(){}
    public HotSearchEntity(CmdPacket data){
        m_szSearchtext = data.GetAttrib("searchtext");
    }
    /**
     * Produces one entity per packet string, in input order. An empty list gives an empty result,
     * and a non-String element throws ClassCastException.
     */
    public static List<HotSearchEntity> parse(ArrayList data) {
        List<HotSearchEntity> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String cmd = (String) data.get(i);
            CmdPacket rp = new CmdPacket();
            rp.SetString(cmd);
            list.add(new HotSearchEntity(rp));
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only one String is parceled, so the Parcel constructor reads just that one back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szSearchtext);
    }

    protected HotSearchEntity(Parcel in) {
        this.m_szSearchtext = in.readString();
    }

    public static final Creator<HotSearchEntity> CREATOR = new Creator<HotSearchEntity>() {
        @Override
        public HotSearchEntity createFromParcel(Parcel source) {
            return new HotSearchEntity(source);
        }

        @Override
        public HotSearchEntity[] newArray(int size) {
            return new HotSearchEntity[size];
        }
    };
}
