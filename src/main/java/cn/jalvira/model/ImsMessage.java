/*
 * Holds one chat message, whether text, media or red envelope, and copies it three ways. clone
 * makes a separate instance, a constructor lifts content from an ImsGroupMessage, and a parcel
 * round trip carries it between components. Parcelling writes every field, including the raw
 * m_data buffer as a byte array, in a single fixed order that the Parcel constructor reads back.
 * clone and the group-message constructor both leave m_data null, so only parcelling carries the
 * buffer.
 */
package cn.jalvira.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class ImsMessage implements Cloneable, Parcelable {
	//数据库的最大id
	public long m_ulRowID;

	// 私聊或群聊，邮箱，新闻，天气的“类型”标识
	public String	m_szUID;
	// 数据体，不分是文本or图片or音频
	public String	m_szMessage;
	// 标识发送者或者接收者
	public long	m_ulUserId;
	// 资源（语音或者图片的id）
	public String	m_szResources;
	//Url
	public String	m_szHttpData;
	// 消息是否上传
	public boolean   m_bUpload;
	// 语音播放时间
	public long m_ulVoiceStartTime;
	//图片或视频宽度
	public String m_szImageWidth;
	//图片或视频高度
	public String m_szImageHeight;
	//消息类型：1：文本；2：语音；3：地图；4：位置；5：文件；6：图片；7：视频；8音频；9：链接；99：小视频
	public long m_ulMessageType;

	/**
	 * Builds a new instance through the no-arg constructor and copies each field by assignment
	 * instead of calling super.clone; strings are shared since they are immutable, and m_data is
	 * set to null so the copy never shares the caller's buffer.
	 */
	@Override
	public ImsMessage clone() {
		ImsMessage mes = new ImsMessage();
		mes.m_ulToUserID = this.m_ulToUserID;
		mes.m_ulFromUserID = this.m_ulFromUserID;
		mes.m_ulTime = this.m_ulTime;
		mes.m_szMessage = this.m_szMessage;
		mes.m_ulFontSize = this.m_ulFontSize;
		mes.m_ulFontColor = this.m_ulFontColor;
		mes.m_ulFontFlag = this.m_ulFontFlag;
		mes.m_szFontFace = this.m_szFontFace;
		mes.m_ulAudioCount = this.m_ulAudioCount;
		mes.m_ulBmpCount = this.m_ulBmpCount;
		mes.m_ulBmpNum = this.m_ulBmpNum;
		mes.m_ulRowID = this.m_ulRowID;
		mes.m_szUID = this.m_szUID;
		mes.m_szResources = this.m_szResources;
		mes.m_szHttpData = this.m_szHttpData;
		mes.m_bUpload = this.m_bUpload;
		mes.m_ulUserId = this.m_ulUserId;
		mes.m_ulVoiceStartTime = this.m_ulVoiceStartTime;
		mes.m_ulMessageStatus = this.m_ulMessageStatus;
		mes.m_szImageHeight = this.m_szImageHeight;
		mes.m_szImageWidth = this.m_szImageWidth;
		mes.m_ulMessageType = this.m_ulMessageType;
		mes.m_ulRedenvelopeID = this.m_ulRedenvelopeID;
		mes.m_ulRedenvelopeMoney = this.m_ulRedenvelopeMoney;
		mes.m_szRemark = this.m_szRemark;
		mes.m_data = null;
		return mes;
	}

	/**
	 * Copies content and display fields from the group message but zeroes both user ids; m_ulTime,
	 * m_ulUserId, m_ulRowID, m_ulMessageStatus and m_ulMessageType are not copied and stay 0.
	 */
	public ImsMessage(ImsGroupMessage oGroupMessage) {
		this.m_ulToUserID = 0;
		this.m_ulFromUserID = 0;
		this.m_szMessage = oGroupMessage.m_szMessage;
		this.m_ulFontSize = oGroupMessage.m_ulFontSize;
		this.m_ulFontColor = oGroupMessage.m_ulFontColor;
		this.m_ulFontFlag = oGroupMessage.m_ulFontFlag;
		this.m_szFontFace = oGroupMessage.m_szFontFace;
		this.m_ulAudioCount = oGroupMessage.m_ulAudioCount;
		this.m_ulBmpCount = oGroupMessage.m_ulBmpCount;
		this.m_ulBmpNum = oGroupMessage.m_ulBmpNum;
		this.m_szUID = oGroupMessage.m_szUID;
		this.m_szResources = oGroupMessage.m_szResources;
		this.m_szHttpData = oGroupMessage.m_szHttpData;
		this.m_bUpload = oGroupMessage.m_bUpload;
		this.m_ulVoiceStartTime = oGroupMessage.m_ulVoiceStartTime;
		this.m_szImageHeight = oGroupMessage.m_szImageHeight;
		this.m_szImageWidth = oGroupMessage.m_szImageWidth;

		this.m_ulRedenvelopeID = oGroupMessage.m_ulRedenvelopeID;
		this.m_ulRedenvelopeMoney = oGroupMessage.m_ulRedenvelopeMoney;
		this.m_szRemark = oGroupMessage.m_szRemark;
		this.m_data = null;
	}

	/**
	 * Leaves numbers at 0, strings and m_data null and m_bUpload false; clone starts from this
	 * state.
	 */
	public ImsMessage() {
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Field order must match the Parcel constructor one for one; a missed or swapped field shifts
	 * every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_ulToUserID);
		dest.writeLong(m_ulFromUserID);
		dest.writeLong(m_ulTime);
		dest.writeString(m_szMessage);
		dest.writeLong(m_ulFontSize);
		dest.writeLong(m_ulFontColor);
		dest.writeLong(m_ulFontFlag);
		dest.writeString(m_szFontFace);
		dest.writeLong(m_ulUserId);
		dest.writeLong(m_ulAudioCount);
		dest.writeLong(m_ulBmpCount);
		dest.writeLong(m_ulBmpNum);
		// The whole buffer is written, as the app reads it from 0 to its capacity.
		dest.writeByteArray(m_data == null ? null : m_data.array());
		dest.writeLong(m_ulRowID);
		dest.writeString(m_szUID);
		dest.writeString(m_szResources);
		dest.writeString(m_szHttpData);
		// m_bUpload travels as one byte, 1 or 0, read back as true for any non-zero byte.
		dest.writeByte((byte)(m_bUpload?1:0));
		dest.writeLong(m_ulVoiceStartTime);
		dest.writeLong(m_ulMessageStatus);
		dest.writeString(m_szImageWidth);
		dest.writeString(m_szImageHeight);
		dest.writeLong(m_ulMessageType);
		dest.writeLong(m_ulRedenvelopeID);
		dest.writeLong(m_ulRedenvelopeMoney);
		dest.writeString(m_szRemark);
	}

	protected ImsMessage(Parcel in) {
		m_ulToUserID = in.readLong();
		m_ulFromUserID = in.readLong();
		m_ulTime = in.readLong();
		m_szMessage = in.readString();
		m_ulFontSize = in.readLong();
		m_ulFontColor = in.readLong();
		m_ulFontFlag = in.readLong();
		m_szFontFace = in.readString();
		m_ulUserId = in.readLong();
		m_ulAudioCount = in.readLong();
		m_ulBmpCount = in.readLong();
		m_ulBmpNum = in.readLong();
		// createByteArray returns null when null was written, keeping m_data null; otherwise wrap
		// gives a buffer at position 0 whose limit and capacity equal the array length, so a
		// 10-byte array becomes a 10-capacity buffer.
		byte[] data = in.createByteArray();
		m_data = data == null ? null : ByteBuffer.wrap(data);
		m_ulRowID = in.readLong();
		m_szUID = in.readString();
		m_szResources = in.readString();
		m_szHttpData = in.readString();
		m_bUpload = in.readByte()!=0;
		m_ulVoiceStartTime = in.readLong();
		m_ulMessageStatus = in.readLong();
		m_szImageWidth = in.readString();
		m_szImageHeight= in.readString();
		m_ulMessageType = in.readLong();
		m_ulRedenvelopeID = in.readLong();
		m_ulRedenvelopeMoney = in.readLong();
		m_szRemark = in.readString();

	}

	public static final Creator<ImsMessage> CREATOR = new Creator<ImsMessage>() {
		@Override
		public ImsMessage createFromParcel(Parcel in) {
			return new ImsMessage(in);
		}

		@Override
		public ImsMessage[] newArray(int size) {
			return new ImsMessage[size];
		}
	};

	// 服务器使用：目标id
	public long	m_ulToUserID;
	// 服务器使用：发信人id
	public long	m_ulFromUserID;
	// 时间
	public long	m_ulTime;
	// 服务器使用
	public long m_ulAudioCount;
	// 服务器使用
	public long m_ulBmpCount;
	// 服务器使用
	public long m_ulBmpNum;
	// 服务器使用
	public long m_ulFontSize;
	// 服务器使用
	public long m_ulFontColor;
	// 服务器使用
	public long m_ulFontFlag;
	// 服务器使用
	public String m_szFontFace;
	// 数据体，不分是文本or图片or音频
	public ByteBuffer m_data;
	// 服务器使用：信息状态
	public long m_ulMessageStatus;

	//====================红包参数========================
	//红包ID
	public long m_ulRedenvelopeID;
	//money
	public long m_ulRedenvelopeMoney;
	//主题
	public String m_szRemark;
}
