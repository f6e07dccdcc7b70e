/*
 * Keeps a TCP session that first handshakes with the server and then exchanges gb2312 text command
 * packets framed by length prefixes. The base client calls onHandleConnect to send the handshake,
 * onReceivedData for incoming bytes and onHandleError on failure. A matching handshake reply
 * switches the session to packet mode and sends the MOBILECONNECT packet. Decoded packets and
 * errors are posted to a Handler, so IC2NNotify callbacks run on the thread whose Looper was
 * current when the session was constructed.
 */
package cn.jalvira.utils.tcp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jalvira.interfaces.IC2NNotify;
import cn.jalvira.listener.TCPClient;
import cn.jalvira.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class C2NSession extends TCPClient {
	/**
	 * Handshake code sent on connect; the same code with a zero result must come back before any
	 * packet is parsed.
	 */
	private int m_nIO_CONNECT_TYPE_C2N = 100;
	private boolean m_bValidate = false;
	private IC2NNotify m_rNotify = null;
	private ByteBuffer m_buffer = null;
	private Charset m_charset = null;
	/**
	 * what 1 carries a decoded command string in the "packet" entry; what 2 reports a connection
	 * error.
	 */
	private Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle data = msg.getData();
				String szCmd = data.getString("packet");
				CmdPacket rCmd = new CmdPacket();
				rCmd.SetString(szCmd);
				m_rNotify.OnC2NReceivedPacket(rCmd);
			} else if (msg.what == 2) {
				m_rNotify.OnC2NConnectError();
			}
		};
	};

	public C2NSession(IC2NNotify rNotify, String host, int port) {
		super(host, port);
		m_rNotify = rNotify;
		m_charset = Charset.forName("gb2312");
		m_buffer = ByteBuffer.allocate(4096);
		// Limit 0 marks the buffer as empty, so the first compact in onReceivedData leaves it
		// ready for writing from index 0.
		m_buffer.limit(0);
	}

	public void SendCmdPacket(CmdPacket rCmd) {
		byte[] cmdByte = rCmd.GetString().getBytes(m_charset);
		// Frame layout: int total (text length + 5), int text length + 1, text bytes, trailing
		// zero; a 10-byte command gives 15, 11, the 10 bytes and 0, 19 bytes in all.
		ByteBuffer byteBuffer = ByteBuffer.allocate(cmdByte.length + 9);
		byteBuffer.putInt(cmdByte.length + 5);
		byteBuffer.putInt(cmdByte.length + 1);
		byteBuffer.put(cmdByte);
		byteBuffer.put((byte) 0);
		sendRawData(byteBuffer);
	}

	protected void OnC2NConnect() {
		CmdPacket rCmd = new CmdPacket("XNS_C2N", "MOBILECONNECT", 0L, 0L);
		SendCmdPacket(rCmd);
	}

	protected void OnCmdPacket(String szCmd) {
		Message rMsg = m_handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("packet", szCmd);
		rMsg.setData(data);
		rMsg.what = 1;
		m_handler.sendMessage(rMsg);
	}

	@Override
	protected boolean onHandleConnect(SocketChannel channel) {
		if (channel.isConnected()) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(8);
			byteBuffer.putInt(m_nIO_CONNECT_TYPE_C2N);
			byteBuffer.putInt(0);
			sendRawData(byteBuffer);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bytes in [position, limit) of m_buffer were received but not yet parsed. They are moved to
	 * the start of the buffer and new data is appended after them.
	 */
	@Override
	protected boolean onReceivedData(SocketChannel rChannel) {
		try {
			m_buffer.compact();
			int savedPos = 0;
			int nCount = rChannel.read(m_buffer);
			if (nCount < 0) {
				return false;
			}
			if (nCount == 0) {
				// Nothing was read, but flipping still puts the unparsed bytes back in [0, limit)
				// for the next call.
				m_buffer.flip();
				return true;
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
					// Incomplete frame: rewind over the header and keep the bytes for the next
					// read.
					if (nHead > m_buffer.remaining()) {
						m_buffer.position(m_buffer.position() - 4);
						return true;
					}
					int nPacketType = m_buffer.getInt();
					// The text length must fit inside the frame; a header of 15 allows at most 11
					// text bytes.
					if (nPacketType < 0 || nPacketType > nHead - 4) {
						return false;
					}
					int nSavedLimit = m_buffer.limit();
					m_buffer.limit(m_buffer.position() + nPacketType);
					ByteBuffer byteBuffer = ByteBuffer.allocate(nPacketType);
					byteBuffer.put(m_buffer);
					byteBuffer.flip();
					String szCmd = m_charset.decode(byteBuffer).toString();
					OnCmdPacket(szCmd);
					m_buffer.limit(nSavedLimit);
					if (!m_buffer.hasRemaining()) {
						m_buffer.clear();
						m_buffer.limit(0);
						return true;
					}
				}
				return true;
			} else {
				// Until validated, only the 8-byte handshake reply is accepted; fewer bytes wait
				// for more data, and any other reply returns false.
				if (m_buffer.limit() >= 8) {
					int nCmd = m_buffer.getInt();
					int lResult = m_buffer.getInt();
					if (nCmd == m_nIO_CONNECT_TYPE_C2N && lResult == 0) {
						m_bValidate = true;
						m_buffer.clear();
						m_buffer.limit(0);
						OnC2NConnect();
					} else {
						return false;
					}
				}
				return true;
			}
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected boolean onHandleError(Exception e) {
		Message rMsg = m_handler.obtainMessage();
		rMsg.what = 2;
		m_handler.sendMessage(rMsg);
		return false;
	}
}
