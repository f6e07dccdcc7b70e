/*
 * Carries four string score and login-count values taken from a command packet, builds lists of
 * them from raw packet strings, and can travel as a Parcelable.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class JiFenUpListEntity implements Parcelable {
    public String m_szReducescore;
    public String m_szAddscore;
    public String m_szLogincount;
    public String m_szSumScore;

    /**
     * Copies each named attribute from the packet without conversion, so the values stay strings
     * exactly as the packet returns them.
     */
    public JiFenUpListEntity(CmdPacket packet) {
        m_szReducescore = packet.GetAttrib("reducescore");
        m_szAddscore = packet.GetAttrib("addscore");
        m_szLogincount = packet.GetAttrib("logincount");
        m_szSumScore = packet.GetAttrib("sumscore");
    }


    /**
     * Turns each element of the raw list into a packet via SetString and wraps it in an entity,
     * keeping input order. An empty list gives an empty result, and an element that is not a
     * String fails the cast.
     */
    public static List<JiFenUpListEntity> parse(ArrayList arrayList) {
        List<JiFenUpListEntity> list = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            String data = (String) arrayList.get(i);
            CmdPacket packet = new CmdPacket();
            packet.SetString(data);
            JiFenUpListEntity entity = new JiFenUpListEntity( packet);
            list.add(entity);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szReducescore);
        dest.writeString(this.m_szAddscore);
        dest.writeString(this.m_szLogincount);
        dest.writeString(this.m_szSumScore);
    }

    protected JiFenUpListEntity(Parcel in) {
        this.m_szReducescore = in.readString();
        this.m_szAddscore = in.readString();
        this.m_szLogincount = in.readString();
        this.m_szSumScore = in.readString();
    }

    public static final Creator<JiFenUpListEntity> CREATOR = new Creator<JiFenUpListEntity>() {
        @Override
        public JiFenUpListEntity createFromParcel(Parcel source) {
            return new JiFenUpListEntity(source);
        }

        @Override
        public JiFenUpListEntity[] newArray(int size) {
            return new JiFenUpListEntity[size];
        }
    };

}
