package cn.jalvira.interfaces;

import cn.jalvira.model.FootPrint;
import cn.jalvira.model.OAProject;
import cn.jalvira.model.SignCount;
import cn.jalvira.model.SignModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 外勤签到接口
 */
public interface ISignResource {

    /**签到*/
    @FormUrlEncoded
    @POST("v1/sign")
    public Call<Object> Sign(@Field("ssid") String ssid,
                             @Field("address") String address,
                             @Field("remark") String remark,
                             @Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("image") String image,
                             @Field("type") int type,
                             @Field("province") String province,
                             @Field("city") String city,
                             @Field("area") String area,
                             @Field("projectid") String projectid,
                             @Field("projectname") String projectname);

    /**我的签到记录*/
    @GET("v1/sign")
    public Call<List<SignModel>> FetchMySignList(@Query("ssid") String ssid,
                                                 @Query("startrow") int startrow,
                                                 @Query("rowcount") int rowcount,
                                                 @Query("type") int type);

    /**我的足迹：某月的签到记录*/
    @GET("v1/sign/month")
    public Call<List<FootPrint>> FetchMySignMonth(@Query("year") String year,
                                                  @Query("month") String month,
                                                  @Query("ssid") String ssid);

    /**签到项目列表*/
    @GET("v1/sign/project")
    public Call<List<OAProject>> FetchProjectList(@Query("ssid") String ssid,
                                                  @Query("startrow") int startrow,
                                                  @Query("rowcount") int rowcount);

    /**签到统计（按人员）*/
    @GET("v1/sign/count")
    public Call<List<SignCount>> FetchSignCountList(@Query("startrow") int startrow,
                                                    @Query("rowcount") int rowcount,
                                                    @Query("key") String key,
                                                    @Query("starttime") String starttime,
                                                    @Query("endtime") String endtime);

    /**某人的签到记录*/
    @GET("v1/sign/user")
    public Call<List<SignModel>> FetchSignUserList(@Query("startrow") int startrow,
                                                   @Query("rowcount") int rowcount,
                                                   @Query("userid") String userid,
                                                   @Query("starttime") String starttime,
                                                   @Query("endtime") String endtime,
                                                   @Query("province") String province);

    /**签到权限与今日签到次数*/
    @GET("v1/sign/auth")
    public Call<Object> FetchAuth(@Query("ssid") String ssid);
}
