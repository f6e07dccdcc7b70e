/*
 * Runs a non-blocking NIO TCP client on its own thread. connect() starts run(), which opens the
 * channel, connects and loops on a selector, passing connect and read events to subclass hooks.
 * The channel, selector and thread fields are shared between that loop and the caller's thread,
 * which sends data and calls close(). A hook returning false, a failed finishConnect or an
 * exception ends the loop, and exceptions go to onHandleError.
 */
package cn.jalvira.listener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Set;

public abstract class TCPClient implements Runnable {
    protected String m_hostIp;
    protected int m_hostPort;
    protected Selector m_selector;
    protected SocketChannel m_socketChannel;
    protected Thread m_thread;

    public TCPClient(String host, int port) {
        m_hostIp = host;
        m_hostPort = port;
    }

    public void connect() {
        // Tears down any running loop first, so only one thread uses the fields at a time.
        if (m_thread != null) {
            close();
        }
        try {
            m_thread = new Thread(this);
            m_thread.start();
        } catch (Exception ex) {
            onHandleError(ex);
        }
    }

    public void close() {
        if (m_thread == null) {
            return;
        }
        try {
            m_thread.interrupt();
            // Interrupting wakes a thread blocked in select; join waits for run() to leave its
            // loop before the channel is closed.
            m_thread.join();
        } catch (InterruptedException ex) {
            // do nothing
        }
        try {
            m_socketChannel.close();
            if (m_selector != null) {
                m_selector.close();
            }
        } catch (IOException ex) {
            // do nothing
        }
        m_selector = null;
        m_socketChannel = null;
        m_selector = null;
        m_thread = null;
    }

    /**
     * 发送原始数据，不另外缓存，发送数据要分包处理
     *
     * @param byteBuffer 要发送的字节缓存
     */
    public void sendRawData(ByteBuffer byteBuffer) {
        try {
            ByteBuffer ordered = byteBuffer.order(null);
            ((Buffer) ordered).flip();
            byte[] data = ordered.array();
            int idx = 0;
            int buffSize = 1024 * 4;
            // Sends the data in 4096-byte slices, e.g. 10000 bytes go out as 4096, 4096 and 1808.
            while (idx < data.length) {
                int nCnt;
                if (idx + buffSize < data.length) {
                    nCnt = buffSize;
                } else {
                    nCnt = data.length - idx;
                }
                ByteBuffer buf = ByteBuffer.wrap(data, idx, nCnt);
                idx += nCnt;
                // The channel is non-blocking, so one write may take only part of a slice; this
                // loop repeats until the slice is fully written.
                while (buf.hasRemaining()) {
                    m_socketChannel.write(buf);
                }
            }
        } catch (Exception ex) {
            onHandleError(ex);
        }
    }

    /**
     * 异步发送数据包
     *
     * @param byteBuffer 要发送的字节缓存
     */
    public void AsynsendRawData(ByteBuffer byteBuffer){
        try {
            // A single write on the non-blocking channel may send only part of the buffer, leaving
            // the rest between position and limit for the caller.
            m_socketChannel.write(byteBuffer);
        } catch (Exception ex) {
            onHandleError(ex);
        }
    }


    public void run() {
        try {
            m_socketChannel = SocketChannel.open();
            m_socketChannel.configureBlocking(false);
            m_selector = Selector.open();
            // Registering for OP_CONNECT before connecting lets the selector report when the
            // pending connection completes.
            m_socketChannel.register(m_selector, SelectionKey.OP_CONNECT); // 将选择器绑定到连接操作
            m_socketChannel.connect(new InetSocketAddress(m_hostIp, m_hostPort));
            while (!m_thread.isInterrupted()) {
                // The 3-second timeout bounds how long the loop waits before rechecking the
                // interrupt flag.
                m_selector.select(3000); // 最多等待3秒的就绪事件
                Set<SelectionKey> KeySet = m_selector.selectedKeys();
                for (SelectionKey key : KeySet) {
                    if (key.isConnectable()) {
                        if (m_socketChannel.finishConnect()) {
                            SocketChannel sc = (SocketChannel) key.channel();
                            // A false return ends the thread but leaves the channel open until
                            // close() is called.
                            if (onHandleConnect(sc)) {
                                key.interestOps(SelectionKey.OP_READ); // 连接完成后改为监听读事件
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (key.isReadable()) {
                        if (!onReceivedData((SocketChannel) key.channel())) {
                            return;
                        }
                    }
                    m_selector.selectedKeys().remove(key);
                }
            }
        } catch (Exception ex) {
            onHandleError(ex);
        }
    }

    /**
     * 当连接成功之后会触发该方法 需要子类实现
     *
     * @param client TCP客户端套接字
     */
    protected abstract boolean onHandleConnect(SocketChannel client);

    /**
     * 当有数据可读时调用 需要子类实现
     *
     * @param client TCP客户端套接字
     */
    protected abstract boolean onReceivedData(SocketChannel client);

    /**
     * 当有异常抛出时调用 需要子类实现
     *
     * @param ex 客户端异常
     */
    protected abstract boolean onHandleError(Exception ex);
}
