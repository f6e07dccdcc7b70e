/*
 * Retrofit declaration for personal and group file storage: listing, usage, duplicate-name checks,
 * download, upload registration, and adding or deleting group files. Listings page with startrow
 * and rowcount. Download returns a raw ResponseBody, while the other methods return Call<Object>.
 */
package cn.jalvira.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IDownFile {
	@GET("v2/user/file")
	public Call<Object> FetchFileList(@Query("ssid") String ssid, @Query("startrow") int startrow,
			@Query("rowcount") int rowcount);

	@GET("v2/user/file/used")
	public Call<Object> FetchUsed(@Query("ssid") String ssid);

	@GET("v2/group/file/used/{groupid}")
	public Call<Object> FetchGroupUsed(@Path(value="groupid") String groupid);

	/**
	 * The long userid fills the {id} path, and filename is sent as a query parameter.
	 */
	@GET("v2/user/file/isrepeat/{id}")
	public Call<Object> FetchFileIsrepeat(@Path(value="id") long userid, @Query("filename") String filename);

	@GET("v2/group/file/")
	public Call<Object> FetchGroupFileList(@Query("ssid") String ssid, @Query("startrow") int startrow,
			@Query("rowcount") int rowcount, @Query("groupid") String groupid, @Query("parentid") String parentid);

	@GET("v2/group/file/isrepeat/{id}")
	public Call<Object> FetchGroupFileIsrepeat(@Path(value="id") long userid, @Query("filename") String filename);

	@Headers("Content-Type: application/*")
	@GET("v2/user/file/{id}")
	public Call<ResponseBody> downFile(@Path("id") long fileid, @Query("filename") String filename,@Query("start") long start);

	@FormUrlEncoded
	@POST("v2/user/file/newsFile")
	public Call<Object> uploadNewsFile(@Field("ssid") String ssid, @Field("filename")String filename,@Field("newsid") long newsid);

	/**
	 * userid fills the {id} path, and the other four values go in the form body.
	 */
	@FormUrlEncoded
	@POST("v2/group/file/{id}")
	public Call<Object> AddGroupFile(@Path(value="id") String userid, @Field("path") String path, @Field("groupid") String groupid, @Field("parentid") String parentid, @Field("folder") String folder);

	@DELETE("v2/group/file")
	public Call<Object> DeleteGroupFile(@Query("ssid") String ssid, @Query("uid") String uid, @Query("type") String type, @Query("path") String path, @Query("groupid") String groupid, @Query("filename") String filename);
}
