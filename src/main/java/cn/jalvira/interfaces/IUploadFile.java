package cn.jalvira.interfaces;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 文件上传操作接口:upload
 */
public interface IUploadFile {

    /**
     * 上传.net文件的接口
     *
     * @param params  要上传的文件的集合
     * @param project 项目名字
     * @param folder  .net文件上传到哪个目录
     */
    @Multipart
    @POST("AppHandler.ashx")
    Call<Object> uploadDotNetImage(@PartMap Map<String, RequestBody> params,
                                   @Part("project") RequestBody project,
                                   @Part("folder") RequestBody folder);

    /**
     * 老的上传.net文件的接口
     *
     * @param params 要上传的文件的集合
     * @return Call<Object>
     */
    @Multipart
    @POST("FwtHandler.ashx")
    Call<Object> uploadDotNetImageOld(@PartMap Map<String, RequestBody> params);

    /**
     * 上传聊天文件的接口
     *
     * @param params 要上传的文件的集合
     */
    @Multipart
    @POST("v1/chat/image")
    Call<Object> uploadChatImage(@PartMap Map<String, RequestBody> params);

    /**
     * 上传原图头像的接口
     *
     * @param params 要上传的文件的集合
     * @return Call<Object>
     */
    @Multipart
    @POST("v1/image/header")
    Call<Object> uploadBigHeaderImage(@PartMap Map<String, RequestBody> params);


    /**
     * 上传用户文件
     */
    @Multipart
    @POST("v2/user/file/{para}")
    Call<Object> uploadUserFile(@Path("para") String parameter, @PartMap Map<String, RequestBody> params);

    /**
     * 根据文件名删除用户文件
     */
    @DELETE("v2/user/file")
    Call<Object> DeleteUserFile(@Query("ssid") String ssid, @Query("uid") String uid, @Query("filename") String filename);
}
