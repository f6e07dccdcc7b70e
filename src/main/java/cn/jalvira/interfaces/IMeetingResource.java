/*
 * Declares the meeting module's HTTP calls for Retrofit, which generates the implementation:
 * meeting lists and detail, attendee management lists, tickets and sign-in, venues, favorites,
 * business cards, QR codes and files. Each method returns an unexecuted Call that sends nothing
 * until the caller runs execute or enqueue. Query values are appended to the URL, Path values
 * replace the braced segment, and Field values form an application/x-www-form-urlencoded body,
 * which is why each Field method also carries FormUrlEncoded. Several methods share one path and
 * differ only in their parameters or declared result type.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.ImsMeeting;
import cn.jalvira.model.ImsMeetingDetail;
import cn.jalvira.model.ImsMeetingFileItem;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.model.ImsUserInfoCard;
import cn.jalvira.model.MeetingManage;
import cn.jalvira.model.MeetingPlaceEntity;

import java.util.List;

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
 * 会议接口
 */

public interface IMeetingResource {
    /**
     * Builds a GET with eight query values. For example, startrow 0 and rowcount 10 with every
     * String filter passed as null give v1/meeting?startrow=0&rowcount=10, because Retrofit leaves
     * out null query values. The two longs are primitives, so they are always sent.
     */
    @GET("v1/meeting")
    Call<List<ImsMeeting>> FetchMeeting(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type,
                                        @Query("time") String timestatus, @Query("free") String freetime, @Query("province") String province, @Query("city") String city, @Query("region") String regionx);

    /**
     * Takes the same eight filters as FetchMeeting but targets the top path, so one set of filter
     * values can drive both lists.
     */
    @GET("v1/meeting/top")
    Call<List<ImsMeeting>> FetchMeetingtop(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("type") String type,
                                           @Query("time") String timestatus, @Query("free") String freetime, @Query("province") String province, @Query("city") String city, @Query("region") String regionx);


    /**
     * This overload fills the v1/meeting/{id} segment from a long and leaves the body untyped.
     * Retrofit looks up each overload by its own method, so the two versions never clash.
     */
    @GET("v1/meeting/{id}")
    Call<Object> FetchMeetingDetail(@Path("id") long id, @Query("ssid") String ssid);

    /**
     * This overload uses the same URL as the long version, but substitutes the id text as given
     * and parses the body into ImsMeetingDetail.
     */
    @GET("v1/meeting/{meetingid}")
    Call<ImsMeetingDetail> FetchMeetingDetail(@Path("meetingid") String id, @Query("ssid") String ssid);


    /**
     * This call and the six management calls after it share one signature and return MeetingManage
     * lists. They differ only in the path segment after management, such as signup, unsignin or
     * approved. Because type and day are primitive longs, they always appear in the query, while a
     * null major is left out.
     */
    @GET("v1/meeting/management/{meetingid}")
    Call<List<MeetingManage>> FechMeetingManageMentList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);


    @GET("v1/meeting/management/signup/{meetingid}")
    Call<List<MeetingManage>> FechMeetingSignUpList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);


    @GET("v1/meeting/management/unsignin/{meetingid}")
    Call<List<MeetingManage>> FechMeetingUnSignInList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);

    @GET("v1/meeting/management/unsignup/{meetingid}")
    Call<List<MeetingManage>> FechMeetingUnSignUpList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);

    @GET("v1/meeting/management/approved/{meetingid}")
    Call<List<MeetingManage>> FechMeetingApprovedList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);

    @GET("v1/meeting/management/invitation/{meetingid}")
    Call<List<MeetingManage>> FechMeetingInvitationList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);

    @GET("v1/meeting/management/signin/{meetingid}")
    Call<List<MeetingManage>> FechMeetingSignInList(@Path("meetingid") String meetingid, @Query("type") long type, @Query("day") long myDay, @Query("major") String major);

    /**
     * Lists tickets with the meeting id in the query instead of the path, paged by startrow and
     * rowcount.
     */
    @GET("v1/meeting/ticket")
    Call<List<ImsMeetingTicket>> FechMeetingSiginList(@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("meetingid") String meetingId, @Query("ssid") String ssid);


    /**
     * Sends a DELETE with no body, passing the id as a path segment and ssid as a query value.
     */
    @DELETE("v1/meeting/{id}")
    Call<Object> deleteMeeting(@Path("id") String id, @Query("ssid") String ssid);

    /**
     * Submits the meeting form as one form-encoded POST of 28 fields. The long times and int flags
     * are primitives, so they always appear in the body, while any String field passed as null is
     * skipped.
     */
    @FormUrlEncoded
    @POST("v1/meeting")
    Call<Object> AddMeeting(@Field("ssid") String ssid,@Field("meetingid") String meetingid,@Field("category") String category,@Field("name") String name,
                            @Field("province") String province,@Field("city") String city,@Field("region") String region,@Field("address") String address,
                            @Field("starttime") long starttime,@Field("endtime") long endtime,@Field("sponsor") String sponsor,@Field("sponsorperson") String sponsorperson,
                            @Field("organizer") String organizer,@Field("banner") String banner,@Field("quota") String quota,@Field("brief") String brief,
                            @Field("ticketType") String ticketType,@Field("ticketPrice") String ticketPrice,@Field("ticketSelltime") long ticketSelltime,
                            @Field("ticketOvertime") long ticketOvertime,@Field("ticketSetting") String ticketSetting,@Field("phones") String phones,
                            @Field("isopen") int isopen,@Field("isShowJoinBtn") int isShowJoinBtn,@Field("isLoginSignUp") int isLoginSignUp,
                            @Field("reviewPhone") String reviewPhone,@Field("reviewEmail") String reviewEmail, @Field("status") int status );

    /**
     * 获取会议场地列表
     */
    @GET("v1/meeting/place/{meetingid}")
    Call<List<MeetingPlaceEntity>> FechMeetingPlaceList(@Path("meetingid") String id);


    /**
     * Posts placename, meetingid and placeid as form fields to the place path, and returns an
     * untyped body.
     */
    @FormUrlEncoded
    @POST("v1/meeting/place")
    Call<Object> AddMeetingPlace(@Field("placename") String placeName,@Field("meetingid") String meetingid,@Field("placeid") String placeid);

    /**
     * Addresses a venue by a numeric id in the path, while the venue listing above takes a String
     * meeting id instead.
     */
    @DELETE("v1/meeting/place/{id}")
    Call<Object> deleteMeetingPlace(@Path("id") long id);

    /**
     * Uses the v4 prefix with paging, ssid and the type, time and free filters. These are the same
     * query names that FetchMeeting sends.
     */
    @GET("v4/meeting/related")
    Call<Object> FetchMeetingRelated(@Query("startrow") long startrow,@Query("rowcount") long rowcount,@Query("ssid") String ssid,@Query("type") String type,
                                     @Query("time") String time, @Query("free") String free);

    /**
     * Posts the registration form and expects a single ImsMeetingTicket back. Both meetingid and
     * majorticketid are sent as text fields.
     */
    @FormUrlEncoded
    @POST("v1/meeting/ticket")
    Call<ImsMeetingTicket> JoinMeeting(@Field("ssid") String ssid,@Field("name") String name,@Field("mobile") String mobile,@Field("email") String email,@Field("other") String other,
                                 @Field("meetingid") String meetingid,@Field("majorticketid") String majorticketid);


    /**
     * This ReJoinMeeting overload sends a PUT to the ticket's own path. It uses numeric meeting
     * and ticket ids and returns an untyped body.
     */
    @FormUrlEncoded
    @PUT("v1/meeting/ticket/{id}")
    Call<Object> ReJoinMeeting(@Field("ssid") String ssid,@Field("name") String name,@Field("mobile") String mobile,@Field("email") String email,@Field("other") String other,
                               @Field("meetingid") long meetingid,@Path("id") long id);

    /**
     * This ReJoinMeeting overload instead POSTs to the same path as JoinMeeting, with every id as
     * a String. It adds a ticketId field to the JoinMeeting fields and returns a typed ticket.
     */
    @FormUrlEncoded
    @POST("v1/meeting/ticket")
    Call<ImsMeetingTicket> ReJoinMeeting(@Field("ssid") String ssid,@Field("name") String name,@Field("mobile") String mobile,@Field("email") String email,@Field("other") String other,
                                         @Field("meetingid") String meetingid,@Field("majorticketid") String majorticketid, @Field("ticketId") String ticketId);


    //报名同行列表
    @GET("v1/meeting/ticket/myContacts")
    Call<List<ImsUserInfoCard>> GetMyContactsList(@Query("meetingid") String meetingID, @Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("ssid") String ssid);

    //历史报名同行列表
    @GET("v1/meeting/ticket/myContacts")
    Call<List<ImsUserInfoCard>> GetMyAllContactsList(@Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("ssid") String ssid);

    //获取参加的会议列表
    @GET("v3/meeting/myMeeting")
    Call<Object> GetMyMeetingList(@Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("ssid") String ssid);

    /**
     * Reads the myMeeting resource on the v1 prefix, unlike GetMyMeetingList above, which uses v3.
     * It returns a typed list, and status is an int, so it is always sent.
     */
    @GET("v1/meeting/myMeeting")
    Call<List<ImsMeetingDetail>> GetMyMeetingLists(@Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("ssid") String ssid,@Query("status") int status);


    //获取会议服务群组
    @GET("v1/meeting/group")
    Call<Object> FetchMeetingGroup(@Query("grouplist") String groupListString);

    //收藏会议
    @FormUrlEncoded
    @POST("v1/meeting/favorite")
    Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("meetingid") String meetingid);

    /**
     * Returns a paged sign-in list for one place. Because day is a primitive int, it is always in
     * the query; for example, day 2 adds day=2 next to the paging, meeting, place and ssid values.
     */
    @GET("v1/meeting/signin")
    Call<List<ImsMeetingTicket>> GetMyMeetingSinginMemberList(@Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("meetingid") String meetingid, @Query("placeid") String placeid, @Query("ssid") String ssid, @Query("day") int day);

    //获取会议成员列表
    @GET("v1/meeting/member/{meetingid}")
    Call<List<ImsMeetingTicket>> GetMyMeetingNoSinginMemberList(@Path("meetingid") String meetingid, @Query("startrow") long startRow, @Query("rowcount") long rowCount, @Query("type") String type, @Query("name") String name);

    //个人的票详情根据ID (获取签到信息 传入holde的code placeid meetingid 获取ticketid 从而获取ticket
    @GET("v1/meeting/ticket/signin")
    Call<ImsMeetingTicket> GetSigninMeetingTicket(@Query("ssid") String ssid, @Query("code") String code, @Query("placeid") String placeid, @Query("meetingid") String meetingid);

    //扫码签到
    @GET("v1/meeting/ticket/signin/independent")
    Call<ImsMeetingTicket> OnSigninByQrCode(@Query("ssid") String ssid,@Query("code") String code, @Query("placeid") String placeid, @Query("ticketid") String ticketid);

    /**
     * The same favorite path as the String overload; the long id is sent as decimal text.
     */
    @DELETE("v1/meeting/favorite")
    Call<Object> DeleteFavourite(@Query("meetingid") long meetingid,@Query("ssid") String ssid);

    //取消收藏会议
    @DELETE("v1/meeting/favorite")
    Call<Object> DeleteFavourite(@Query("meetingid") String meetingid,@Query("ssid") String ssid);

    /**
     * This third DeleteFavourite overload targets the v1/meeting path rather than the favorite
     * path, with ssid as its only query value.
     */
    @DELETE("v1/meeting")
    Call<Object> DeleteFavourite(@Query("ssid") String ssid);

    //获取用户名片
    @GET("v1/user/businesCard/{userid}")
    Call<Object> FetchCard(@Path("userid") long userid);

    /**
     * 获取某个会议下面的票集合
     */
    @GET("v1/meeting/ticket/list")
    Call<List<ImsMeetingTicket>> FetchMeetingTicket(@Query("ssid") String ssid);


    /**
     * 获取单个详情
     */
    @GET("v1/meeting/ticket/{id}")
    Call<Object> FetchTicket(@Path("id") String tiketid,@Query("ssid") String ssid);

    /**
     * 获取会议统计
     */
    @GET("v1/meeting/ticket/usercount")
    Call<Object> FetchMeetingStatistical(@Query("meetingid") String meetingid);

    /**
     * 获取收藏的会议列表
     */
    @GET("v1/meeting/favorite")
    Call<List<ImsMeeting>> GetMeetingFavoriteList(@Query("startrow") long startrow,@Query("rowcount") long rowcount,@Query("ssid") String ssid);


    /**
     * Reads a card at v1/businesCard/{id}, without the user segment that FetchCard puts before
     * businesCard, and adds ssid as a query value.
     */
    @GET("v1/businesCard/{id}")
    Call<Object> GetUserCard(@Path("id") long id,@Query("ssid") String ssid);
    /**
     * 获取某个会议下的票列表
     */
    @GET("v1/meeting/ticket/list/{id}")
    Call<List<ImsMeetingTicket>> FetchMeetingTicketByMeeting(@Path("id")String id,@Query("ssid") String ssid);

    //获取会议二维码
    @GET("v1/meeting/QrCode/{meetingId}")
    Call<Object> FetchTicketCode(@Path("meetingId")String meetingId);

    //刷新会议二维码
    @FormUrlEncoded
    @PUT("v1/meeting/QrCode/{meetingId}")
    Call<Object> RefreshTicketCode(@Field("meetingId")String meetingId);

    //搜索会议
    @GET("v1/meeting")
    Call<Object> FetchSearchMeeting(@Query("startrow") long startrow,@Query("rowcount") long rowcount,@Query("key") String key);


    //更新会议名片
    @FormUrlEncoded
    @POST("v1/user/businesCard")
    Call<Object> UpdateUserInfo(@Field("userid")long userid,@Field("position")String position,@Field("company")String company,@Field("industry")String industry,
                                @Field("companyAddress")String companyAddress,@Field("name")String name,@Field("mobile")String mobile,@Field("eamil")String eamil,
                                @Field("wechat")String wechat);

    //获取会议资料文件列表
    @GET("v1/meeting/file/{meetingId}")
    Call<List<ImsMeetingFileItem>> FetchMeetingInfo(@Path("meetingId")String meetingId,@Query("startrow")long startrow,@Query("rowcount")long rowcount);

    //获取用户名片列表
    @GET("v1/user/businesCard")
    Call<List<ImsUserInfoCard>> FechMyCardList(@Query("startrow")long startRow,@Query("rowcount")long rowCount,@Query("ssid")String ssid,@Query("meetingid")String meetingId);


}
