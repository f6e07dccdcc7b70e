/*
 * Represents one group chat message with its sender, text, font settings, media counts, upload
 * state and red-envelope fields. It can be copied with clone and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must list the fields in the same
 * order, since Parcel stores values without names. The media bytes in m_data go into the parcel
 * but are dropped by clone.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class ImsGroupMessage implements Cloneable, Parcelable {

	//消息对应的群组ID
	public long m_ulGroupID;
	//发送消息的用户ID
	public long m_ulFromUserID;
	//发送消息用户的名字（登录名）
	public String m_szFromUserName;
	//发送消息用户的备注名称
	public String m_szLinkName;
	//消息发送时间
	public long m_ulTime;
	//消息
	public String m_szMessage;
	//字体大小
	public long m_ulFontSize;
	//字体颜色
	public long m_ulFontColor;
	//字体标志
	public long m_ulFontFlag;
	//字体名称
	public String m_szFontFace;
	//语音消息条数
	public long m_ulAudioCount;
	//图片消息条数
	public long m_ulBmpCount;
	//图片个数
	public long m_ulBmpNum;
	//语音或图片数据信息
	public ByteBuffer m_data;
	//数据库中该消息对应的行号
	public long m_ulRowID;
	//唯一标识
	public String m_szUID;
	public String m_szResources;
	//上传至服务器后，服务器返回的地址信息
	public String m_szHttpData;
	public String m_szImageWidth;
	public String m_szImageHeight;
	public boolean m_bUpload;
	//语音消息开始时间
	public long m_ulVoiceStartTime;
	//消息的状态
	public long m_ulMessageStatus;
	//红包ID
	public long m_ulRedenvelopeID;
	//红包金额
	public long m_ulRedenvelopeMoney;
	public String m_szRemark;
	
	
	/**
	 * Builds a new object and copies each field by hand instead of calling Object.clone, so a
	 * field added to the class is not copied unless a line is added here. The String fields are
	 * shared between the two objects, which has no effect because strings are immutable.
	 */
	@Override
	public ImsGroupMessage clone() {
		ImsGroupMessage obj=new ImsGroupMessage();
		obj.m_ulGroupID = this.m_ulGroupID;
		obj.m_ulFromUserID = this.m_ulFromUserID;
		obj.m_szFromUserName = this.m_szFromUserName;
		obj.m_szLinkName = this.m_szLinkName;
		obj.m_ulTime = this.m_ulTime;
		obj.m_szMessage = this.m_szMessage;
		obj.m_ulFontSize = this.m_ulFontSize;
		obj.m_ulFontColor = this.m_ulFontColor;
		obj.m_ulFontFlag = this.m_ulFontFlag;
		obj.m_szFontFace = this.m_szFontFace;
		obj.m_ulAudioCount = this.m_ulAudioCount;
		obj.m_ulBmpCount = this.m_ulBmpCount;
		obj.m_ulBmpNum = this.m_ulBmpNum;
		obj.m_ulRowID = this.m_ulRowID;
		obj.m_szUID = this.m_szUID;
		obj.m_szResources = this.m_szResources;
		obj.m_bUpload = this.m_bUpload;
		obj.m_szHttpData = this.m_szHttpData;
		obj.m_ulVoiceStartTime=this.m_ulVoiceStartTime;
		obj.m_ulMessageStatus=this.m_ulMessageStatus;
		obj.m_szImageHeight = this.m_szImageHeight;
		obj.m_szImageWidth = this.m_szImageWidth;
		obj.m_ulRedenvelopeID = this.m_ulRedenvelopeID;
		obj.m_ulRedenvelopeMoney = this.m_ulRedenvelopeMoney;
		obj.m_szRemark = this.m_szRemark;
        // The copy carries no voice or image bytes; a caller that needs them must set m_data
        // itself.
        obj.m_data=null;
		return obj;  
	}
	public static final Creator<ImsGroupMessage> CREATOR = new Creator<ImsGroupMessage>() {
		@Override
		public ImsGroupMessage createFromParcel(Parcel in) {
			return new ImsGroupMessage(in);
		}

		@Override
		public ImsGroupMessage[] newArray(int size) {
			return new ImsGroupMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(m_ulGroupID);
		out.writeLong(m_ulFromUserID);
		out.writeString(m_szFromUserName);
		out.writeString(m_szLinkName);
		out.writeLong(m_ulTime);
		out.writeString(m_szMessage);
		out.writeLong(m_ulFontSize);
		out.writeLong(m_ulFontColor);
		out.writeLong(m_ulFontFlag);
		out.writeString(m_szFontFace);
		out.writeLong(m_ulAudioCount);
		out.writeLong(m_ulBmpCount);
		out.writeLong(m_ulBmpNum);
		// The whole buffer is written, as the app reads it from 0 to its capacity.
		out.writeByteArray(m_data == null ? null : m_data.array());
		out.writeLong(m_ulRowID);
		out.writeString(m_szUID);
		out.writeString(m_szResources);
		out.writeString(m_szHttpData);
		// The boolean is stored as one byte, 1 or 0, and is read back as true for any non-zero
		// byte.
		out.writeByte((byte) (m_bUpload ? 1 : 0));
		out.writeLong(m_ulVoiceStartTime);
		out.writeLong(m_ulMessageStatus);
		out.writeString(m_szImageWidth);
		out.writeString(m_szImageHeight);
		out.writeLong(m_ulRedenvelopeID);
		out.writeLong(m_ulRedenvelopeMoney);
		out.writeString(m_szRemark);
	}
	public ImsGroupMessage(){

	}
	/**
	 * Reads in exactly the write order. For example, the byte array comes right after m_ulBmpNum
	 * and right before m_ulRowID, and the image width comes before the height.
	 */
	protected ImsGroupMessage(Parcel in) {
		m_ulGroupID = in.readLong();
		m_ulFromUserID = in.readLong();
		m_szFromUserName = in.readString();
		m_szLinkName = in.readString();
		m_ulTime = in.readLong();
		m_szMessage = in.readString();
		m_ulFontSize = in.readLong();
		m_ulFontColor = in.readLong();
		m_ulFontFlag =in.readLong();
		m_szFontFace = in.readString();
		m_ulAudioCount = in.readLong();
		m_ulBmpCount = in.readLong();
		m_ulBmpNum = in.readLong();
		// createByteArray returns null when a null array was written, so a message without media
		// keeps m_data null. Otherwise the bytes are wrapped in a heap ByteBuffer at position 0,
		// with capacity equal to the array length.
		byte[] data = in.createByteArray();
		m_data = data == null ? null : ByteBuffer.wrap(data);
		m_ulRowID = in.readLong();
		m_szUID = in.readString();
		m_szResources = in.readString();
		m_szHttpData = in.readString();
		m_bUpload = in.readByte() != 0;
		m_ulVoiceStartTime = in.readLong();
		m_ulMessageStatus = in.readLong();
		m_szImageWidth = in.readString();
		m_szImageHeight = in.readString();
		m_ulRedenvelopeID = in.readLong();;
		m_ulRedenvelopeMoney = in.readLong();
		m_szRemark = in.readString();
	}
}
