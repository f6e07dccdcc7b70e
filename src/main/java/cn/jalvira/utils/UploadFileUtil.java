/*
 * Builds multipart image uploads and sends them through UtilHttpRequest's upload service and
 * UtilModel. One path posts a file with project and folder parts to the Cmd.HttpWebUrl server; the
 * others add the session id from MyApplication and check the ret field of the reply. Chat uploads
 * give each image its own request. When the server answers ok, they send the matching instant
 * message through the application's IM or group manager, and they report failures by the message's
 * time.
 */
package cn.jalvira.utils;

import cn.jalvira.MyApplication;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultMapCallBack;
import cn.jalvira.listener.ResultStringCallBack;
import cn.jalvira.model.ImsGroupMessage;
import cn.jalvira.model.ImsMessage;
import cn.jalvira.viewModel.UtilModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * 图片上传（multipart）：.net 图片服务器（Cmd.HttpWebUrl 下的 AppHandler.ashx）、原图头像和聊天图片。
 */
public class UploadFileUtil {

    /**
     * Text parts are sent as UTF-8 plain text; file parts carry a generic image type.
     */
    private static final MediaType MEDIA_TEXT = MediaType.parse("text/plain; charset=UTF-8");
    private static final MediaType MEDIA_IMAGE = MediaType.parse("image/*");

    /**
     * 上传到 .net 图片服务器，project 为项目名，folder 为服务器上的保存目录。
     * 应答原样交给 callBack（IsSucess、NetFile、ErrorMsg 由调用方读取）。
     */
    public static void UploadDotNetImage(String filePath, String project, String folder, ResultMapCallBack callBack) {
        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
        putFile(params, new File(filePath));
        Call<Object> call = UtilHttpRequest.getIUploadFile(Cmd.HttpWebUrl).uploadDotNetImage(params,
                RequestBody.create(MEDIA_TEXT, project), RequestBody.create(MEDIA_TEXT, folder));
        // No Activity is given, and the raw reply map goes to callBack without any check here.
        UtilModel.FetchMapObject((BaseActivity) null, call, callBack);
    }

    /**
     * 上传当前用户的原图头像。应答 ret 为 "ok" 时回调 onSuccess，否则以 error（没有时为 ret）回调 onFailure。
     */
    public static void UploadBigHeaderImage(String filePath, final ResultStringCallBack callBack) {
        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
        params.put("ssid", RequestBody.create(MEDIA_TEXT, MyApplication.m_szSessionId));
        putFile(params, new File(filePath));
        Call<Object> call = UtilHttpRequest.getIUploadFile().uploadBigHeaderImage(params);
        UtilModel.FetchMap((BaseActivity) null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // For {ret: ok}, onSuccess gets the whole map; {ret: fail, error: busy} gives
                // "busy"; {ret: fail} alone gives "fail"; a reply without ret gives null.
                if ("ok".equals(result.get("ret"))) {
                    callBack.onSuccess(result);
                } else {
                    String error = result.get("error");
                    callBack.onFailure(error != null ? error : result.get("ret"));
                }
            }

            @Override
            public void onFailure(String result) {
                callBack.onFailure(result);
            }
        });
    }

    /**
     * 上传私聊图片，paths 与 messages 一一对应。每张上传成功后发送对应的消息并回调 onSuccess；
     * 失败时以该消息的发送时间（m_ulTime 的文本）回调 onFailure，界面据此把那条消息标为发送失败。
     */
    public static void UploadChatImage(List<String> paths, List<ImsMessage> messages,
                                       final MyApplication application, final ResultStringCallBack callBack) {
        // Stops at the shorter list, so extra paths or messages are ignored; each image becomes a
        // separate request with its own callbacks.
        for (int i = 0; i < paths.size() && i < messages.size(); i++) {
            final ImsMessage message = messages.get(i);
            Map<String, RequestBody> params = new HashMap<String, RequestBody>();
            params.put("ssid", RequestBody.create(MEDIA_TEXT, MyApplication.m_szSessionId));
            // touid carries m_ulToUserID as decimal text.
            params.put("touid", RequestBody.create(MEDIA_TEXT, "" + message.m_ulToUserID));
            putFile(params, new File(paths.get(i)));
            // The message time serves as the key that the failure callback reports for this image.
            uploadChatImage(params, "" + message.m_ulTime, new Runnable() {
                @Override
                public void run() {
                    application.m_IMCImpl.SendMessage(message);
                }
            }, callBack);
        }
    }

    /**
     * 上传群聊图片，与 UploadChatImage 相同，成功后发送群消息。
     */
    public static void UploadGroupChatImage(List<String> paths, List<ImsGroupMessage> messages,
                                            final MyApplication application, final ResultStringCallBack callBack) {
        for (int i = 0; i < paths.size() && i < messages.size(); i++) {
            final ImsGroupMessage message = messages.get(i);
            Map<String, RequestBody> params = new HashMap<String, RequestBody>();
            params.put("ssid", RequestBody.create(MEDIA_TEXT, MyApplication.m_szSessionId));
            params.put("groupid", RequestBody.create(MEDIA_TEXT, "" + message.m_ulGroupID));
            putFile(params, new File(paths.get(i)));
            uploadChatImage(params, "" + message.m_ulTime, new Runnable() {
                @Override
                public void run() {
                    application.m_GroupMgrImpl.SendGroupMessage(message);
                }
            }, callBack);
        }
    }

    private static void uploadChatImage(Map<String, RequestBody> params, final String messageTime,
                                        final Runnable sendMessage, final ResultStringCallBack callBack) {
        // Uses the default upload service, unlike UploadDotNetImage, which passes Cmd.HttpWebUrl.
        Call<Object> call = UtilHttpRequest.getIUploadFile().uploadChatImage(params);
        UtilModel.FetchMap((BaseActivity) null, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                if ("ok".equals(result.get("ret"))) {
                    // The message is sent before onSuccess, so the caller sees success only after
                    // the send has started.
                    sendMessage.run();
                    callBack.onSuccess(result);
                } else {
                    // A reply other than ok reports only the time string; the server's text is
                    // dropped.
                    callBack.onFailure(messageTime);
                }
            }

            @Override
            public void onFailure(String result) {
                // The failure text from FetchMap is replaced by the time, so both failure paths
                // look the same to the caller.
                callBack.onFailure(messageTime);
            }
        });
    }

    /**
     * 文件部分：PartMap 的键写成 name"; filename="xxx，Retrofit 据此生成带文件名的 Content-Disposition。
     */
    private static void putFile(Map<String, RequestBody> params, File file) {
        // For a.jpg the key is file"; filename="a.jpg, and Retrofit wraps it into form-data;
        // name="file"; filename="a.jpg".
        params.put("file\"; filename=\"" + file.getName(), RequestBody.create(MEDIA_IMAGE, file));
    }
}
