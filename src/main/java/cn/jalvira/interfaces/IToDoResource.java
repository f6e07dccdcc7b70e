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
 * 待办模块(bulletin)
 */

public interface IToDoResource {

    /**
     * 创建待办（自主发起）
     *
     * @param userids     消息接收用户id
     * @param msgtitle    消息主题
     * @param msgintro    消息详情
     * @param senduserids 消息发起人用户id
     * @param ssid        用户SSID
     */
    @FormUrlEncoded
    @POST("v1/sendnotice")
    Call<Object> sendnotice(@Field("msgtitle") String msgtitle,
                            @Field("msgintro") String msgintro,
                            @Field("userids") String userids,
                            @Field("senduser") String senduserids,
                            @Field("ssid") String ssid);


    /**
     * 好友申请结果通知(带接受、拒绝的消息通知)
     *
     * @param friendid 申请者用户id
     * @param type     处理结果类型
     * @param name     处理人员姓名
     * @param ssid     用户SSID
     */
    @FormUrlEncoded
    @POST("v3/user/invitationResult")
    Call<Object> friendResult(@Field("userid") String friendid, @Field("type") int type, @Field("name") String name, @Field("ssid") String ssid);

    /**
     * 群加入结果通知(带接受、拒绝的消息通知)
     *
     * @param userid    申请入群者用户id
     * @param groupid   群组id
     * @param uid       处理者用户id
     * @param type      处理结果类型
     * @param username  处理者的姓名
     * @param groupname 群组名称
     * @param ssid      用户SSID
     */
    @FormUrlEncoded
    @POST("v3/group/joinResult")
    Call<Object> joinResult(@Field("userid") String userid, @Field("groupid") long groupid, @Field("uid") String uid, @Field("type") int type, @Field("username") String username, @Field("groupname") String groupname, @Field("ssid") String ssid);

    /**
     * 群拉人通知(带接受、拒绝的消息通知)
     *
     * @param userid    被邀请入群者用户id
     * @param groupid   群id
     * @param uid       拉人者用户id
     * @param type      处理结果类型
     * @param username  拉人者姓名
     * @param groupname 群名
     * @param ssid      用户ssid
     */
    @FormUrlEncoded
    @POST("v3/group/invitationResult")
    Call<Object> invitationResult(@Field("userid") String userid, @Field("groupid") long groupid, @Field("uid") String uid, @Field("type") int type, @Field("username") String username, @Field("groupname") String groupname, @Field("ssid") String ssid);


    /**
     * 忽略待办
     *
     * @param ssid  用户SSID
     * @param msgid 待办通知id
     */
    @FormUrlEncoded
    @PUT("v2/bulletin/ignore/{msgid}")
    Call<Object> updateState(@Field("ssid") String ssid, @Path("msgid") long msgid);

    /**
     * 获取系统消息列表
     *
     * @param userid 当前登陆用户id
     */
    @GET("v1/immsg")
    Call<Object> FetchSysMsg(@Query("userid") long userid);

    /**
     * 获取我的消息列表
     *
     * @param startrow 起始行
     * @param rowcount 每一页大小
     * @param ssid     用户ssid
     */
    @GET("v2/bulletin")
    Call<Object> FetchToDo(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("ssid") String ssid);
    // 删除待办
    @DELETE("v2/bulletin/{msgid}")
    Call<Object> DeleteToDoBulletin(@Path("msgid") String msgid, @Query("ssid") String ssid);
    // 获取待办消息条数
    @GET("v2/bulletin/count")
    Call<Object> FetchToDoCount(@Query("ssid") String ssid);
}
