/*
 * Holds an alert's ID, type and region, filled from a command packet or passed between Android
 * components as a Parcelable. The static parse turns a list of packet strings into alerts and
 * keeps their input order.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsJnNewsAlert implements Parcelable {

	public String m_strBaseID = "";
	public long m_ulAlertID = 0;
	public String m_strType = "";
	public String m_strRegion = "";
	public long totalCount=0;

	
	public static final Creator<ImsJnNewsAlert> CREATOR = new Creator<ImsJnNewsAlert>() {
		@Override
		public ImsJnNewsAlert createFromParcel(Parcel in) {
			return new ImsJnNewsAlert(in);
		}

		@Override
		public ImsJnNewsAlert[] newArray(int size) {
			return new ImsJnNewsAlert[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(m_strBaseID);
		out.writeLong(m_ulAlertID);
		// totalCount is written between the ID and the type, and the Parcel constructor reads it
		// at the same position.
		out.writeLong(totalCount);
		out.writeString(m_strType);
		out.writeString(m_strRegion);
	}

	public ImsJnNewsAlert(){

	}

	protected ImsJnNewsAlert(Parcel in) {
		m_strBaseID = in.readString();
		m_ulAlertID = in.readLong();
		totalCount = in.readLong();
		m_strType = in.readString();
		m_strRegion = in.readString();
	}

	/**
	 * Only alertid, type and region are read here. m_strBaseID and totalCount keep their initial
	 * empty string and zero.
	 */
	public ImsJnNewsAlert(CmdPacket cmdPacket)
	{
		this.m_ulAlertID = cmdPacket.GetAttribUL("alertid");
		this.m_strType = cmdPacket.GetAttrib("type");
		this.m_strRegion = cmdPacket.GetAttrib("region");

	}
	public static List<ImsJnNewsAlert> parse(ArrayList arrayList){
		List<ImsJnNewsAlert> result =new ArrayList();
		for(int i= 0;i<arrayList.size();i++){

			// Each element must be a String, or the cast throws ClassCastException; an empty list
			// gives an empty result.
			String s = (String)arrayList.get(i);
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(s);
			result.add(new ImsJnNewsAlert(cmdPacket));
		}
		return result;
	}

}
