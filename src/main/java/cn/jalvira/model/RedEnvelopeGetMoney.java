/*
 * Holds a record of five long and five String fields, built either from named attributes of a
 * CmdPacket or from a Parcel, and written back to a Parcel for passing between Android components.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

public class RedEnvelopeGetMoney implements Parcelable {
    public long m_ulGetMoneyID;
    public long m_ulUserID;
    public String m_szGetMoney;
    public long m_ulTransferDate;
    public long m_ulState;
    public long m_ulEnchashmentDate;
    public String m_szBankAccountHolder;
    public String m_szBankNumber;
    public String m_szBankName;
    public String m_szMobile;



    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor must read the same longs and
        // Strings in the same sequence, otherwise values shift into the wrong fields.
        dest.writeLong(this.m_ulGetMoneyID);
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szGetMoney);
        dest.writeLong(this.m_ulTransferDate);
        dest.writeLong(this.m_ulState);
        dest.writeLong(this.m_ulEnchashmentDate);
        dest.writeString(this.m_szBankAccountHolder);
        dest.writeString(this.m_szBankNumber);
        dest.writeString(this.m_szBankName);
        dest.writeString(this.m_szMobile);
    }

    public RedEnvelopeGetMoney() {
    }


    /**
     * Maps each field to a lowercase attribute key; numeric fields use GetAttribUL and text fields
     * use GetAttrib, so m_szGetMoney stays in the packet's text form rather than being parsed.
     */
    public RedEnvelopeGetMoney(CmdPacket cmdPacket) {
        m_ulGetMoneyID = cmdPacket.GetAttribUL("getmoneyid");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_szGetMoney = cmdPacket.GetAttrib("getmoney");
        m_ulTransferDate = cmdPacket.GetAttribUL("transferdate");
        m_ulState = cmdPacket.GetAttribUL("state");
        m_ulEnchashmentDate = cmdPacket.GetAttribUL("enchashmentdate");
        m_szBankAccountHolder = cmdPacket.GetAttrib("bankaccountholder");
        m_szBankNumber = cmdPacket.GetAttrib("banknumber");
        m_szBankName = cmdPacket.GetAttrib("bankname");
        m_szMobile = cmdPacket.GetAttrib("mobile");
    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, a String, three longs, then four
     * Strings.
     */
    protected RedEnvelopeGetMoney(Parcel in) {
        this.m_ulGetMoneyID = in.readLong();
        this.m_ulUserID = in.readLong();
        this.m_szGetMoney = in.readString();
        this.m_ulTransferDate = in.readLong();
        this.m_ulState = in.readLong();
        this.m_ulEnchashmentDate = in.readLong();
        this.m_szBankAccountHolder = in.readString();
        this.m_szBankNumber = in.readString();
        this.m_szBankName = in.readString();
        this.m_szMobile = in.readString();
    }

    /**
     * Android requires this to recreate instances; createFromParcel delegates to the protected
     * constructor above.
     */
    public static final Creator<RedEnvelopeGetMoney> CREATOR = new Creator<RedEnvelopeGetMoney>() {
        @Override
        public RedEnvelopeGetMoney createFromParcel(Parcel source) {
            return new RedEnvelopeGetMoney(source);
        }

        @Override
        public RedEnvelopeGetMoney[] newArray(int size) {
            return new RedEnvelopeGetMoney[size];
        }
    };
}
