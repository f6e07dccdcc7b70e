/*
 * Runs the main TCP session: after connecting it sends an 8-byte handshake, and the server's reply
 * carries a greeting string. That string is passed straight to IC2SNotify.OnC2SConnect on the
 * receiving thread. Later frames hold a gb2312 command string and optionally raw attribute bytes;
 * they are posted to a Handler, so OnC2SReceivedPacket and OnC2SConnectError run on the thread
 * whose Looper was current at construction. Outgoing packets go either whole through sendRawData
 * or, via AsynSendCmdPacket, in slices from an AsynSendThread.
 */
package cn.jalvira.utils.tcp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jalvira.interfaces.IC2SNotify;
import cn.jalvira.listener.TCPClient;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class EMMTC2SRouter extends TCPClient {
	private int m_nIO_C4C2S_CONNECTION = 0;
	private boolean m_bValidate = false;
	private ByteBuffer m_buffer = null;
	private Charset m_charset = null;
	private IC2SNotify m_rNotify = null;

	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				String szCmd = data.getString("packet");
				CmdPacket rCmd = new CmdPacket();
				rCmd.SetString(szCmd);
				// A null array means the frame had no attribute bytes, so none are attached.
				byte[] raw = data.getByteArray("data");
				if (raw != null)
					rCmd.PutAttribDT(ByteBuffer.wrap(raw));
				m_rNotify.OnC2SReceivedPacket(rCmd);
			} else if (msg.what == 2) {
				m_rNotify.OnC2SConnectError();
			}
		};
	};

	public EMMTC2SRouter(IC2SNotify rNotify, String host, int port) {
		super(host, port);
		m_rNotify = rNotify;
		m_charset = Charset.forName("gb2312");
		m_buffer = ByteBuffer.allocate(80960);
		// Limit 0 marks an empty buffer, which is what onReceivedData expects before its first
		// compact.
		m_buffer.limit(0);
	}

	public void SendCmdPacket(CmdPacket rCmd) {
		byte[] cmdByte = rCmd.GetString().getBytes(m_charset);
		ByteBuffer byteBuffer = rCmd.GetAttribDT();
		int nDataLen = byteBuffer == null ? 0 : byteBuffer.remaining();
		// Outgoing frame: int (text + 6 + data), a zero byte, int text length + 1, text, zero,
		// data; 10 text bytes and 20 data bytes give a header of 36 and 40 bytes in all.
		ByteBuffer sndBuffer = ByteBuffer.allocate(cmdByte.length + 6 + 4
				+ nDataLen);
		sndBuffer.putInt(cmdByte.length + 6 + nDataLen);
		sndBuffer.put((byte) 0);
		sndBuffer.putInt(cmdByte.length + 1);
		sndBuffer.put(cmdByte);
		sndBuffer.put((byte) 0);
		if (byteBuffer != null) {
			// put drains the buffer from GetAttribDT, leaving its position at its limit.
			sndBuffer.put(byteBuffer);
		}
		sendRawData(sndBuffer);
	}
	
	/**
	 * 异步发送一个长数据包
	 */
	public void AsynSendCmdPacket(CmdPacket rCmd){
		byte[] cmdByte = rCmd.GetString().getBytes(m_charset);
		ByteBuffer byteBuffer = rCmd.GetAttribDT();
		int nDataLen = byteBuffer == null ? 0 : byteBuffer.remaining();
		ByteBuffer sndBuffer = ByteBuffer.allocate(cmdByte.length + 6 + 4
				+ nDataLen);
		sndBuffer.putInt(cmdByte.length + 6 + nDataLen);
		sndBuffer.put((byte) 0);
		sndBuffer.putInt(cmdByte.length + 1);
		sndBuffer.put(cmdByte);
		sndBuffer.put((byte) 0);
		if (byteBuffer != null) {
			sndBuffer.put(byteBuffer);
		}
		
		// Unlike in SendCmdPacket, the buffer is left unflipped here. AsynSendThread flips it and
		// sends its whole backing array, which matches the packet because the buffer was allocated
		// to the exact size.
		new AsynSendThread(sndBuffer,this).start();
	}

	protected void OnC2SConnect(String szCmd) {
		m_rNotify.OnC2SConnect(szCmd);
	}

	protected void OnCmdPacket(String szCmd) {
		Message rMsg = m_handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("packet", szCmd);
		data.putByteArray("data", null);
		rMsg.setData(data);
		rMsg.what = 1;
		m_handler.sendMessage(rMsg);
	}

	protected void OnCmdPacket(String szCmd, ByteBuffer byteBuffer) {
		Message rMsg = m_handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("packet", szCmd);
		// The whole backing array is passed, so the buffer must be allocated to the payload size,
		// as onReceivedData does.
		data.putByteArray("data", byteBuffer.array());
		rMsg.setData(data);
		rMsg.what = 1;
		m_handler.sendMessage(rMsg);
	}

	@Override
	protected boolean onHandleConnect(SocketChannel channel) {
		if (channel.isConnected()) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(8);
			byteBuffer.putInt(m_nIO_C4C2S_CONNECTION);
			byteBuffer.putInt(0);
			sendRawData(byteBuffer);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean onReceivedData(SocketChannel rChannel) {
		try {
			m_buffer.compact();
			int savedPos = 0;
			int nCount = rChannel.read(m_buffer);
			if (nCount < 0) {
				return false;
			}
			m_buffer.flip();
			m_buffer.position(savedPos);
			if (m_bValidate) {
				while (m_buffer.remaining() > 4) {
					int nHead = m_buffer.getInt();
					// a header of 1 is followed by a single byte only
					if (nHead == 1) {
						m_buffer.get();
						if (!m_buffer.hasRemaining()) {
							m_buffer.clear();
							m_buffer.limit(0);
							return true;
						} else {
							continue;
						}
					}
					if (nHead < 4) {
						return false;
					}
					if (nHead > m_buffer.remaining()) {
						m_buffer.position(m_buffer.position() - 4);
						return true;
					}
					int nPacketType = m_buffer.getInt();
					if (nPacketType < 0 || nPacketType > nHead - 4) {
						return false;
					}
					int nSavedLimit = m_buffer.limit();
					m_buffer.limit(m_buffer.position() + nPacketType);
					ByteBuffer byteBuffer = ByteBuffer.allocate(nPacketType);
					byteBuffer.put(m_buffer);
					byteBuffer.flip();
					String szCmd = m_charset.decode(byteBuffer).toString();
					// Frame bytes beyond the 4-byte text length and the text are attribute data; a
					// header of 35 with text length 11 leaves 20 data bytes.
					if (nHead - nPacketType > 4) {
						m_buffer.limit(m_buffer.position() + nHead
								- nPacketType - 4);
						ByteBuffer byteBuffer2 = ByteBuffer.allocate(m_buffer
								.remaining());
						byteBuffer2.put(m_buffer);
						byteBuffer2.flip();
						OnCmdPacket(szCmd, byteBuffer2);
					} else {
						OnCmdPacket(szCmd);
					}
					// Restoring the saved limit lets the loop go on to the next frame in the same
					// read.
					m_buffer.limit(nSavedLimit);
					if (!m_buffer.hasRemaining()) {
						m_buffer.clear();
						m_buffer.limit(0);
						return true;
					}
				}
				return true;
			} else {
				if (m_buffer.limit() >= 8) {
					int nCmd = m_buffer.getInt();
					int lResult = m_buffer.getInt();
					// The handshake reply must echo code 0 with a nonzero result, followed by an
					// int length and that many greeting bytes.
					if (nCmd == m_nIO_C4C2S_CONNECTION && lResult != 0) {
						m_bValidate = true;
						int nPacketType = m_buffer.getInt();
						if (nPacketType < 0 || nPacketType > m_buffer.remaining()) {
							return false;
						}
						int nSavedLimit = m_buffer.limit();
						m_buffer.limit(m_buffer.position() + nPacketType);
						ByteBuffer byteBuffer = ByteBuffer.allocate(nPacketType);
						byteBuffer.put(m_buffer);
						byteBuffer.flip();
						String szCmd = m_charset.decode(byteBuffer).toString();
						OnC2SConnect(szCmd);
						// Bytes after the greeting stay in the buffer and are parsed on the next
						// call.
						m_buffer.limit(nSavedLimit);
						if (!m_buffer.hasRemaining()) {
							m_buffer.clear();
							m_buffer.limit(0);
							return true;
						}
					} else {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected boolean onHandleError(Exception e) {
		// Posts what 2 so that OnC2SConnectError runs on the handler's thread; the false result is
		// returned to the base client.
		Message rMsg = m_handler.obtainMessage();
		rMsg.what = 2;
		m_handler.sendMessage(rMsg);
		return false;
	}
}
