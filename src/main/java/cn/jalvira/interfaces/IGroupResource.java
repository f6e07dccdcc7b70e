/*
 * Retrofit declaration for group management and user profile edits: inviting, adding and managing
 * members, and joining, leaving and creating groups. Writes use form-encoded POST or PUT bodies,
 * while SetManager and the exit calls pass everything as GET query parameters. All of them return
 * Call<Object>.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IGroupResource {

	/**
	 * userids is sent as one String field, and ssid carries the argument named uid.
	 */
	@FormUrlEncoded
	@POST("v3/group/invitationMember")
	public Call<Object> InviteMember(@Field("userids") String userids,@Field("groupid") long groupid,
									 @Field("groupname") String groupname,@Field("username") String username, @Field("ssid") String uid);

	@GET("v3/group/setManager")
	public Call<Object> SetManager(@Query("userid") long userid,@Query("groupid") long groupid,
								   @Query("isManager") int isManager);

	/**
	 * Sends one key and value pair per call, with the session under ssid and the group id as a
	 * long form field.
	 */
	@PUT("v3/group/updateMemberInfo")
	@FormUrlEncoded
	public Call<Object> SetGroupUserInfo(@Field("key") String key, @Field("value") String value,
										 @Field("ssid")String uid,@Field("groupid") long groupid);

	@PUT("v3/user")
	@FormUrlEncoded
	public Call<Object> SetUserInfo(@Field("key") String key, @Field("value") String value, @Field("ssid")String uid);

	@PUT("v3/group/updateGroupInfo")
	@FormUrlEncoded
	public Call<Object> SetGroupInfo(@Field("key") String key, @Field("value") String value, @Field("groupid")String groupid, @Field("ssid") String uid);

	/**
	 * isCreate is an int sent as a query value; exitRYGroup takes the same three arguments on a
	 * different path.
	 */
	@GET("v3/group/exitGroup")
	public Call<Object> exitGroup(@Query("userid") long userid,@Query("groupid") long groupid,
								  @Query("isCreate") int isCreate);

	@GET("v3/group/exitRYGroup")
	public Call<Object> exitRYGroup(@Query("userid") long userid,@Query("groupid") long groupid,
									@Query("isCreate") int isCreate);

	@FormUrlEncoded
	@POST("v3/group/join")
	public Call<Object> JoinGroup(@Field("groupid") long groupid,@Field("groupname") String groupname,
								  @Field("username") String username,@Field("ssid") String uid,
								  @Field("remark") String remark);

	@FormUrlEncoded
	@POST("v3/group/addGroupMember")
	public Call<Object> addGroupMember(@Field("groupid") long groupid,@Field("groupname") String groupname,
									   @Field("userids") String userids);

	@FormUrlEncoded
	@POST("v3/group/creat")
	public Call<Object> FastCreateGroup(@Field("userids") String userids, @Field("groupname") String groupname, @Field("ssid") String uid);
}
