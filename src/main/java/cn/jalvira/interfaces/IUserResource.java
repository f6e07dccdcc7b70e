package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 用户模块
 */

public interface IUserResource {

    /**
     * 添加好友
     */
    // 添加好友到临时组
    @FormUrlEncoded
    @POST("v3/user/addTemp")
    Call<Object> addTemp(@Field("ssid") String ssid, @Field("userid") long userid);

    /**
     * 修改用户图片
     */
    // 根据图片id修改头像
    @FormUrlEncoded
    @PUT("v3/user/updateUserPicture")
    Call<Object> updateUserPicture(@Field("userheader") long userheader, @Field("ssid") String ssid);

    // 跟换头像
    @FormUrlEncoded
    @PUT("v3/user/updatePhoto")
    Call<Object> updatePhoto(@Field("ssid") String ssid);

    /**
     * 用户登录模块
     */
    // 用户登录
    @FormUrlEncoded
    @POST("v1/login/rylogin")
    Call<Object> Login(@Field("name") String user, @Field("pwd") String pwd);

    // 删除好友
    @DELETE("v3/user/friend")
    Call<Object> deleteFrirnd(@Query("userid") long userid, @Query("ssid") String ssid);

    // 好友转组
    @FormUrlEncoded
    @PUT("v3/user/updateFriendGroup")
    Call<Object> updateFriendGroup(@Field("friendid") long friendid, @Field("groupid") long groupid, @Field("ssid") String ssid);

    // 获取好友的token
    @GET("v3/user/friendToken")
    Call<Object> FetchFriendToken(@Query("userid") String userid);

    // 按关键字搜索部门成员列表
    @GET("v2/department/search")
    Call<Object> FetchDepartMemberList(@Query("ssid") String ssid,
                                       @Query("key") String key,
                                       @Query("startrow") int startrow,
                                       @Query("rowcount") int rowcount);

    // 根据uid获取用户信息
    @GET("v2/user/{uid}")
    Call<Object> FetchUserInfo(@Path("uid") long uid);

    // 新建组
    @FormUrlEncoded
    @POST("v3/user/addGroup")
    Call<Object> AddUserGroup(@Field("ssid") String ssid, @Field("groupname") String groupname, @Field("groupid") long groupid);

    // 删除组
    @DELETE("v3/user/deleteGroup")
    Call<Object> DeleteUserGroup(@Query("groupid") long groupid, @Query("ssid") String ssid);

    // 根据好友名获取好友分组
    @GET
    Call<Object> FetchFriendToGroup(@Query("ssid") String ssid, @Query("friendname") String friendname);

    // 修改用户信息
    @FormUrlEncoded
    @PUT("v3/user")
    Call<Object> SetUserInfo(@Field("key") String key, @Field("value") String value, @Field("ssid") String ssid);

}
