/*
 * Sends one prepared packet on a separate thread, passing its backing array to the router's
 * AsynsendRawData in slices of at most 4096 bytes, then sleeping five seconds.
 */
package cn.jalvira.utils.tcp;

import java.nio.ByteBuffer;

public class AsynSendThread extends Thread{
    private EMMTC2SRouter m_router;
    private ByteBuffer buffer;  

    public AsynSendThread(ByteBuffer src,EMMTC2SRouter route)
    {
        buffer = src;
        m_router = route;
    }

    public void run() {
        try{
        	buffer = buffer.order(null);//null selects little-endian byte order
			buffer.flip();//缓冲区指针指向起始位置
			// The whole backing array is sent, so the buffer must be exactly packet-sized; 10000
			// bytes go out as 4096, 4096 and 1808.
			byte[] sendByte = buffer.array();
        	int index = 0;
			int size = 0;
            while(index < sendByte.length){//分批次发送大包数据
            	if(index + 4096 < sendByte.length){
            		size = 4096;
            	}
            	else{
            		size = sendByte.length - index;
            	}
            	ByteBuffer dst = ByteBuffer.wrap(sendByte, index, size);
            	m_router.AsynsendRawData(dst);
            	index += size;
            }
			Thread.sleep(5000);
        	
        }
        catch(Exception e){}
    }
}
