/*
 * Uploads one file as a multipart POST on its own thread with Apache HttpClient, sending it under
 * the form field "upload". Each progress call from the multipart entity is passed on to the
 * listener as a byte count, and the shared pause entity is checked each time; when it is paused,
 * the client's connection manager is shut down to stop the transfer. The response body is parsed
 * as JSON, and its "ret" field sets the entity's success flag.
 */
package cn.jalvira.utils.httpdownload;

import cn.jalvira.interfaces.ICustomDownFileListener;
import cn.jalvira.model.DownLoadFileIsPauseEntity;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.JsonUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUploadThread extends Thread{
	private long startPos;

	private int endPos;

	private String urlstr;

	private int compeleteSize;

	private ICustomDownFileListener listener;

	private final DownLoadFileIsPauseEntity downLoadFileIsPauseEntity;

	private File file;

	private Map<String, String> mapTemp;



	public HttpUploadThread(DownLoadFileIsPauseEntity downLoadFileIsPauseEntity, int startPos, int endPos, int compeleteSize, String urlstr, ICustomDownFileListener listener,File file,Map<String,String> map) {

		this.downLoadFileIsPauseEntity = downLoadFileIsPauseEntity;
		this.startPos = startPos;
		// endPos comes from the entity's file length, not the endPos argument, and the listener
		// receives it as the total.
		this.endPos = (int)this.downLoadFileIsPauseEntity.getM_ulFileLength();
		this.urlstr = urlstr;
		this.compeleteSize = compeleteSize;
		this.listener = listener;

		this.file=file;
		this.mapTemp = map;
	}

	@Override
	public void run() {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(urlstr);
			BasicHttpContext localContext = new BasicHttpContext();
			// Final copy, so the anonymous progress listener can shut the client down.
			final HttpClient finalHttpClient = httpClient;
			CustomMultipartEntity mEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMultipartEntity.ProgressListener() {

				@Override
				public void transferred(long num) {
					// num is cast to int and passed as the count; the one-byte array is a
					// placeholder, since no data is handed over.
					listener.onCustomListener(0, new byte[1], (int)num, endPos);
					compeleteSize = (int)num;
					if(downLoadFileIsPauseEntity.isM_bIsPause()){
						CMTool.toast("取消啦");
						finalHttpClient.getConnectionManager().shutdown();
					}
				}

			});
			mEntity.addPart("upload", new FileBody(file));
			httpPost.setEntity(mEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
			String result = EntityUtils.toString(httpResponse.getEntity());
			String ret = JsonUtil.getString(result, "ret");
			// Unlike the download, "ok" must match case exactly; on any other value only the
			// success flag is cleared, and the listener is not called.
			if("ok".equals(ret)){
				downLoadFileIsPauseEntity.setM_bIsSuccess(true);
				listener.onCustomListener(0, new byte[1], 0, endPos);
			}else{
				downLoadFileIsPauseEntity.setM_bIsSuccess(false);
			}
			// The connection manager is shut down on both the success path and the exception path.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			System.out.println("上传错误："+e.toString());
		}
	}

}
