/*
 * Declares Retrofit endpoints for the user govinfo profile, mark-analysis keywords, categories and
 * values, the my-concern column setup with its keyword, system and rank lookups, a corporation
 * search, and sending a message. Every response is typed Object, so each caller interprets the
 * structure the converter produces. The form POSTs carry ssid in the body, while the GETs that
 * need it send it in the query string.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IOrgResource {

    /**
     * 【官微互动中心】
     * 用户信息
     * @param ssid
     * @return
     */
    @GET("v2/user/govinfo")
    Call<Object> FetchGovInfo(@Query("ssid")String ssid);
    /**
     * type is a long and is sent as decimal text beside the keyword in a form body posted under
     * v2/zwt/markanalysis.
     */
    @FormUrlEncoded
    @POST("v2/zwt/markanalysis/keyword")
    Call<Object> AddKeyword(@Field("ssid") String ssid, @Field("type") long type, @Field("keyword") String keyword);
    /**
     * Takes no arguments. The categoryid that FetchInfo and FetchMarkValue take is sent as a plain
     * query value.
     */
    @GET("v2/zwt/markanalysis/category")
    Call<Object> FetchCategory();
    @GET("v2/zwt/markanalysis/info")
    Call<Object> FetchInfo(@Query("categoryid")String categoryid);
    /**
     * time is an int sent as decimal text. Each String filter is added to the query only when
     * non-null, so any of areaid, keywordid, province or city can be left out by passing null.
     */
    @GET("v2/zwt/markanalysis/markvalue")
    Call<Object> FetchMarkValue(@Query("categoryid")String categoryid,@Query("areaid")String areaid,@Query("keywordid")String keywordid,
                                @Query("time")int time,@Query("province")String province,@Query("city")String city);

    //决策列表
    @GET("v1/zwt/myconcern/list")
    Call<Object> FetchDecisionList(@Query("ssid")String ssid,@Query("province")String province,@Query("type")String type,
                                   @Query("search") String search,@Query("startrow")int pageindex,@Query("rowcount")int pagecount);

    //获取我的关注栏目
    @GET("v1/zwt/myconcern")
    Call<Object> FetchMyConcern(@Query("ssid")String ssid);

    //获取我的关注线索
    @GET("v1/zwt/myconcern/keyword")
    Call<Object> FetchConcernKeyword(@Query("ids")String ids);

    //获取我的关注部门
    @GET("v1/zwt/myconcern/system")
    Call<Object> FetchConcernSystem(@Query("province")String province);
    //获取我的关注层级
    @GET("v1/zwt/myconcern/rank")
    Call<Object> FetchConcernRank(@Query("systemid")String systemid);

    //添加栏目
    @FormUrlEncoded
    @POST("v1/zwt/myconcern")
    Call<Object> AddMyConcern(@Field("ssid") String ssid,@Field("keys") String keys,@Field("province") String province,
                              @Field("systemid") String systemid,@Field("rank") String rank,@Field("office") String office) ;
    @FormUrlEncoded
    @POST("v1/zwt/myconcern/keyword")
    Call<Object> AddKeyWord(@Field("ssid") String ssid,@Field("keyword") String keywordc);


    /**
     * The Java parameter area is sent under the query name region. startrow and rowcount page the
     * results, and null filters are omitted.
     */
    @GET("v2/corporation/search")
    Call<Object> FetchCorporation(@Query("startrow")int startrow,@Query("rowcount")int rowcount,
                                  @Query("corpname")String corpname,@Query("industry")String industry,
                                  @Query("province")String province,@Query("city")String city,
                                  @Query("region")String area);


    /**
     * The wire name touserid comes from the parameter userid. title and message travel in the form
     * body, not in the URL.
     */
    @FormUrlEncoded
    @POST("v2/webservice/zwt/sendmsg")
    Call<Object> Sendmsg(@Field("ssid")String ssid,@Field("touserid")String userid,@Field("title")String title,@Field("message")String message);
}
