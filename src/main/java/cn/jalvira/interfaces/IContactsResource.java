/*
 * Retrofit declaration of contact, department, group and leave-word endpoints. Each method only
 * builds a request. GET and DELETE put their arguments in the query string or the {id} path
 * segment, while @FormUrlEncoded methods send them as form fields. Every call returns
 * Call<Object>, so callers must interpret the converted body themselves. Paths without a leading
 * slash resolve against the Retrofit base URL.
 */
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

public interface IContactsResource {
	/**
	 * The parameter named orgid is sent under the query key userid.
	 */
	@GET("v2/department")
	public Call<Object> FetchDepart(@Query("userid") long orgid);

	@GET("v1/group")
	public Call<Object> FetchGroup(@Query("userid") long userid);

	/**
	 * groupname travels under the key username, and startrow and rowcount page the results.
	 */
	@GET("v1/group/search")
	public Call<Object> SearchGroup(@Query("username") String groupname, @Query("startrow") long startrow,
			@Query("rowcount") long rowcount, @Query("userid") long userid);

	/**
	 * All eight values go in the POST body as form fields; groupheader is an int and grouptype a
	 * long.
	 */
	@FormUrlEncoded
	@POST("v1/group")
	public Call<Object> AddGroup(@Field("userid") long userid, @Field("groupname") String groupname,
			@Field("grouptype") long grouptype, @Field("groupbulletin") String groupbulletin,
			@Field("grouptheme") String grouptheme, @Field("groupprovince") String groupprovince,
			@Field("groupcity") String groupcity, @Field("groupheader") int groupheader);

	/**
	 * orgid fills the {id} path segment, so 12 gives v2/department/item/12.
	 */
	@GET("v2/department/item/{id}")
	public Call<Object> FetchDepartMember(@Path(value = "id") long orgid);

	@GET("v1/userFriend/recentgroup")
	public Call<Object> FetchGroupContactList(@Query("userid") long userid);

	@GET("v1/userGroup")
	public Call<Object> FetchUserGroup(@Query("userid") long userid);

	@GET("v1/group/groupRank")
	public Call<Object> FetchGroupRank(@Query("startrow") long startrow, @Query("rowcount") long rowcount);

	@GET("v1/group/{id}")
	public Call<Object> FetchGroupInfo(@Path(value = "id") long id);

	/**
	 * id fills the path, while groupid is appended as a query parameter.
	 */
	@GET("v1/group/members/{id}")
	public Call<Object> FetchGroupMemberById(@Path(value = "id") long id, @Query("groupid") long groupid);

	@GET("v1/group/members")
	public Call<Object> FetchGroupMember(@Query("groupid") long groupid);

	/**
	 * Paged by startrow and rowcount; Retrofit omits the key parameter when keywords is null.
	 */
	@GET("v1/imLeavewords/groupleaveword")
	public Call<Object> FetchGroupLeaveWord(@Query("userid") long userid, @Query("groupid") long groupid,
			@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("key") String keywords);

	@GET("v1/imLeavewords/userleaveword")
	public Call<Object> FetchUserLeaveWord(@Query("userid") long userid, @Query("friendid") long friendid,
			@Query("startrow") long startrow, @Query("rowcount") long rowcount, @Query("key") String keywords);

	@GET("v1/userFriend/recentuser")
	public Call<Object> FetchUserContactList(@Query("userid") long userid);

	@GET("v1/userFriend/search")
	public Call<Object> SearchFriend(@Query("username") String username, @Query("startrow") long startrow,
			@Query("rowcount") long rowcount, @Query("userid") long userid);

	@GET("v1/userFriend/{id}")
	public Call<Object> FetchUserFriend(@Path(value = "id") long id);

	@GET("v1/imLeavewords/{id}")
	public Call<Object> FetchUserLeaveword(@Path(value = "id") long id);

	@GET("v1/imLeavewords/group/{id}")
	public Call<Object> FetchGroupLeaveword(@Path(value = "id") long id);

	/**
	 * The value passed as groupid is sent under the userid query key.
	 */
	@GET("v1/bulletin")
	public Call<Object> FetchBulletin(@Query("userid") long groupid);

	@GET("v1/chat/chatvoice")
	public Call<Object> FetchChatVoice(@Query("type") String type, @Query("msgId") String msgId);

	/**
	 * The boxed Long lets userid be null, in which case Retrofit drops that query parameter.
	 */
	@DELETE("v1/imLeavewords/groupword")
	public Call<Object> DeleteGroupWordByWordId(@Query("userid") Long userid, @Query("msgId") String messageid);

	@DELETE("v1/imLeavewords/userword")
	public Call<Object> DeleteUserWordByWordId(@Query("userid") Long userid, @Query("msgId") String messageid);

	@DELETE("v1/imLeavewords/user")
	public Call<Object> DeleteUserWord(@Query("fromuserid") Long fromuserid, @Query("touserid") Long touserid);

	@DELETE("v1/imLeavewords/group")
	public Call<Object> DeleteGroupWord(@Query("userid") Long userid, @Query("groupid") Long groupid);

	/**
	 * Retrofit leaves a null imageindex or messageid out of the form body.
	 */
	@FormUrlEncoded
	@POST("v1/imLeavewords/repeat")
	public Call<Object> repeat(@Field("imageindex") Long imageindex, @Field("msgId") String messageid,
			@Field("type") String type);

	@FormUrlEncoded
	@POST("v1/invite")
	public Call<Object> InviteFriend(@Field("ssid") String ssid, @Field("mobile") String mobile);

	/**
	 * username is sent as name, and the long state is sent as group.
	 */
	@FormUrlEncoded
	@POST("v3/user/invitation")
	public Call<Object> userInviteFriend(@Field("ssid") String ssid, @Field("name") String username,
										 @Field("message") String message, @Field("userid") String userid, @Field("group") long state);

	/**
	 * This is a form-encoded PUT whose path keeps its trailing slash, so the request URL ends with
	 * getuiinfo/.
	 */
	@FormUrlEncoded
	@PUT("v2/user/getuiinfo/")
	public Call<Object> updateClientId(@Field("ssid") String ssid, @Field("clientid") String clientid);
}
