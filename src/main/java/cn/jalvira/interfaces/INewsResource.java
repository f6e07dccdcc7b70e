/*
 * Declares the Retrofit endpoints for news lists and details, search, news and policy
 * subscriptions, favourites and a password change. A Retrofit instance builds the implementation,
 * and each method returns a Call that is not sent until the caller runs execute or enqueue. A Call
 * runs only once; clone gives a fresh one. @Query values go into the query string, @Path values
 * fill the braces in the path, and @Field values make up an application/x-www-form-urlencoded body
 * on methods marked @FormUrlEncoded. Many list endpoints page with startrow and rowcount and name
 * the user with ssid, though the subscription calls and AddFavorites send userid instead.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.ColumnInfo;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.ImsNewsAlert;
import cn.jalvira.model.ImsNewsWeb;
import cn.jalvira.model.NewsCount;
import cn.jalvira.model.NewsDetailsEntity;
import cn.jalvira.model.PolicyCount;
import cn.jalvira.model.UserSubscription;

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

public interface INewsResource {
    /**
     * rowCount is typed String, so the caller controls the exact text sent. Passing null sends the
     * request with no rowCount parameter at all. The ColumnInfo list is produced by whatever
     * converter the Retrofit instance was built with.
     */
    @GET("v2/news/newsCategory")
    Call<List<ColumnInfo>> getNewsCategory(@Query("rowCount") String rowCount);

    /**
     * Same shape as getNewsCategory under v2/news: one optional rowCount query value and a
     * ColumnInfo list back.
     */
    @GET("v2/news/industry")
    Call<List<ColumnInfo>> getIndustry(@Query("rowCount") String rowCount);

    /**
     * 按类型搜索，关键字以已编码形式提交
     * @param type
     * @param field
     * @param keyword
     * @param highlightTag
     * @param index
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("Search/SearchService")
    Call<ImsNewsWeb> SearchTypeNewses(@Field("type")String type, @Field("field")String field, @Field(encoded = true,value = "keyword")String keyword, @Field("highlightTag") String highlightTag, @Field("index") int index, @Field("size") int size);

    /**
     * This overload is chosen by its (String, int, int) signature and posts to v1/news/search
     * rather than Search/SearchService. Here Retrofit form-encodes title itself. The overload
     * above sends keyword unencoded, so its caller must encode it first. The int index and size
     * are sent as decimal text; for example, 20 becomes size=20.
     */
    @FormUrlEncoded
    @POST("v1/news/search")
    Call<ImsNewsWeb> SearchTypeNewses(@Field("title") String title, @Field("index") int index, @Field("size") int size);

    /**
     * The old and new passwords travel in a form body on a PUT, so they do not appear in the URL.
     * The result is typed Object, which leaves its shape to the converter.
     */
    @FormUrlEncoded
    @PUT("v2/user")
    Call<Object> UpdatePasswd(@Field("ssid") String ssid, @Field("oldpwd") String oldpwd, @Field("newpwd") String newpwd);

    /**
     * 按标题搜索新闻
     * @param startrow
     * @param rowcount
     * @param title
     * @return
     */
    @GET("v1/news/ search")
    Call<List<ImsNews>> SearchAllNews(@Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("title") String title);

    /**
     * Sends only a type filter, with no ssid and no paging values.
     */
    @GET("v2/userSearch")
    Call<Object> SearchUser(@Query("type") String type);

    /**
     * This is not one of the SearchTypeNewses overloads: it is a GET to v2/news/search that sends
     * key and newstype in the query string and pages with startrow and rowcount.
     */
    @GET("v2/news/search")
    Call<Object> SearchTypeNews(@Query("startrow")int startrow, @Query("rowcount")int rowcount, @Query("key") String key,@Query("newstype")String newstype);

    //搜索知识库解读
    @GET("v2/news/searchInterpretation")
    Call<Object> SearchInterpretation(@Query("startrow")int startrow, @Query("rowcount")int rowcount, @Query("key") String key,@Query("newstype")String newstype);

    //删除订阅
    @DELETE("v1/news/delSubscription/{id}")
    Call<Object> delSubscription(@Path("id") String id, @Query("userid") String userid);

    //添加订阅
    @GET("v1/news/addSubscription")
    Call<Object> addSubscription(@Query("userid") String userid, @Query("region") String region, @Query("type") String type);

    //获取当前用户的订阅内容
    @GET("v1/news/getSubscriptionList")
    Call<List<UserSubscription>> getSubscriptionlist(@Query("userid") String userid);

    //获取当前订阅指定区域和政务类型的新闻
    @GET("v1/news/getAlertNewsList")
    Call<List<ImsNews>> getAlertNewsList(@Query("type") String type, @Query("region") String region,
                                         @Query("startrow") int startrow, @Query("rowcount") int rowcount,
                                         @Query("ssid") String ssid);

    //获取最新政务
    @GET("v1/news/listNew")
    Call<List<ImsNews>> FetchNewListNew(@Query("newstype") String newstype,
                               @Query("type") String type,
                               @Query("place") String place,
                               @Query("department") String department,
                               @Query("province") String province,
                               @Query("city") String city,
                               @Query("district") String district,
                               @Query("startrow") int startrow,
                               @Query("rowcount") int rowcount,
                               @Query("ssid") String ssid,
                               @Query("field") String field);
    //获取政务通首页新闻列表
    @GET("v1/news/typenews")
    Call<List<ImsNews>> FetchTypeNews(@Query("newstype") String newstype,
                               @Query("type") String type,
                               @Query("place") String place,
                               @Query("department") String department,
                               @Query("province") String province,
                               @Query("city") String city,
                               @Query("district") String district,
                               @Query("startrow") int startrow,
                               @Query("rowcount") int rowcount,
                               @Query("ssid") String ssid,
                               @Query("field") String field);

    //获取新闻列表（已读接口）
    @GET("v1/news/read")
    Call<List<ImsNews>> FetchTypeNewsRead(@Query("newstype") String newstype,
                               @Query("type") String type,
                               @Query("place") String place,
                               @Query("department") String department,
                               @Query("province") String province,
                               @Query("city") String city,
                               @Query("district") String district,
                               @Query("startrow") int startrow,
                               @Query("rowcount") int rowcount,
                               @Query("ssid") String ssid,
                               @Query("field") String field);

    //栏目新闻接口
    @GET("v2/news")
    Call<List<ImsNews>> FetchJNNews(@Query("startrow") int startrow, @Query("rowcount") int rowcount, @Query("category") String category, @Query("type") String type);

    /**
     * 获取新闻列表
     * @param newstype
     * @param type
     * @param place
     * @param department
     * @param province
     * @param city
     * @param district
     * @param startrow
     * @param rowcount
     * @param ssid
     * @param field
     * @return
     */
    @GET("v1/news/jsjfnews")
    Call<List<ImsNews>> FetchJsjfNews(@Query("newstype") String newstype,
                                  @Query("type") String type,
                                  @Query("place") String place,
                                  @Query("department") String department,
                                  @Query("province") String province,
                                  @Query("city") String city,
                                  @Query("district") String district,
                                  @Query("startrow")int startrow,
                                  @Query("rowcount")int rowcount,
                                  @Query("ssid") String ssid,
                                  @Query("field") String field);
    /**
     * 获取最新列表的“未读”新闻栏目
     * @param newstype
     * @param type
     * @param place
     * @param department
     * @param province
     * @param city
     * @param district
     * @param startrow
     * @param rowcount
     * @param ssid
     * @param field
     * @param IsTax
     * @return
     */
    @GET("v1/news/read")
    Call<List<ImsNews>> FetchJsjfNewsRead(@Query("newstype") String newstype,
                                       @Query("type") String type,
                                       @Query("place") String place,
                                       @Query("department") String department,
                                       @Query("province") String province,
                                       @Query("city") String city,
                                       @Query("district") String district,
                                       @Query("startrow")int startrow,
                                       @Query("rowcount")int rowcount,
                                       @Query("ssid") String ssid,
                                       @Query("field") String field,
                                       @Query("IsTax")String IsTax);



    /**
     * 获取推荐新闻
     * @param ssid
     * @param newstype
     * @param type
     * @param place
     * @param department
     * @param province
     * @param city
     * @param district
     * @param startrow
     * @param rowcount
     * @return
     */
    @GET("v1/news/top")
    Call<List<ImsNews>> FetchNewsRecommend(@Query("ssid") String ssid,
                                           @Query("newstype") String newstype,
                                           @Query("type") String type,
                                           @Query("place") String place,
                                           @Query("department") String department,
                                           @Query("province") String province,
                                           @Query("city") String city,
                                           @Query("district") String district,
                                           @Query("startrow") int startrow,
                                           @Query("rowcount") int rowcount);


    /**
     * Takes only the two paging ints and no ssid, so the request carries no user identity.
     */
    @GET("v1/news/topnews")
    Call<Object> FetchTopNews(@Query("startrow") int startrow,
                              @Query("rowcount") int rowcount);



    // 获取新闻详细内容
    @GET("v1/news/{id}")
    Call<NewsDetailsEntity> FetchNewsDetails(@Path("id")String id, @Query("ssid")String ssid);
    //v1/news/read/{id}
    @GET("v1/news/read/{id}")
    Call<ImsNews> FetchNewsDetailsRead(@Path("id")String id, @Query("ssid")String ssid);

    /**
     * 按区域和类型获取新闻数量
     *
     * @param region
     * @param type
     * @return
     */
    @GET("v1/news/listNewCountByType")
    Call<PolicyCount> FetchNewsListCountByType(@Query("region")String region, @Query("type")String type);

    /**
     * Takes no arguments and is the unfiltered counterpart of FetchNewsListCountByType, returning
     * the same PolicyCount type.
     */
    @GET("v1/news/listNewCount")
    Call<PolicyCount> FetchNewsListNewCount();

    //订阅后，刷新开关情况
    @GET("v1/newsalert")
    Call<List<ImsNewsAlert>> FetchNewsAlert(@Query("ssid")String ssid);
                //订阅刷新情况
    @GET("v1/newsalert/recommend")
    Call<List<ImsNewsAlert>> FetchNewsAlertRecommend();
                //订阅刷新情况
    @GET("v1/newsalert/recommend")
    Call<List<ImsNewsAlert>> FetchNewsAlertRecommend(@Query("ssid")String ssid);

    //application/x-www-form-urlencoded ContentType
    @FormUrlEncoded
    @POST("v1/newsalert")
    Call<List<ImsNewsAlert>> AddNewsAlert(@Query("ssid")String ssid,
                                          @Field("type") String type,
                                          @Field("place") String place,
                                          @Field("department") String department,
                                          @Field("province") String province,
                                          @Field("city") String city,
                                          @Field("district") String district
    );
    //添加订阅
    @FormUrlEncoded
    @POST("v1/newsalert/add")
    Call<Object> AddNewsAlertHome(@Query("ssid")String ssid,
                                          @Field("type") String type,
                                          @Field("place") String place,
                                          @Field("department") String department,
                                          @Field("province") String province,
                                          @Field("city") String city,
                                          @Field("district") String district
                                          );
    //新建和修改的时候添加的订阅
    @FormUrlEncoded
    @POST("v1/newsalert/add")
    Call<Object> AddNewsAlertNew(@Query("ssid")String ssid,
                                  @Field("type") String type,
                                  @Field("place") String place,
                                  @Field("department") String department,
                                  @Field("province") String province,
                                  @Field("city") String city,
                                  @Field("district") String district
    );


    /**
     * The alert ID fills the {szAlertID} segment and is URL-encoded by Retrofit. A null ID makes
     * Retrofit throw IllegalArgumentException while building the request, unlike a null query
     * value, which is simply dropped.
     */
    @DELETE("v1/newsalert/{szAlertID}")
    Call<Object> DeleteNewsAlert(@Path("szAlertID")String szAlertID, @Query("ssid") String ssid);

    /**
     * The paging values are Strings here, so they are sent exactly as given and left out when
     * null. The annotation name alertid, not the Java parameter name szAlertID, ties the value to
     * the {alertid} segment.
     */
    @GET("v1/news/newsalert/list/{alertid}")
    Call<List<ImsNews>> GetMyNewsAlertList(@Path("alertid")String szAlertID,
                                       @Query("ssid") String ssid,
                                       @Query("startrow") String startrow,
                                       @Query("rowcount") String rowcount
    );

    /**
     * Uses the same alert path as GetMyNewsAlertList with /count appended. It sends no paging and
     * returns one NewsCount instead of a list.
     */
    @GET("v1/news/newsalert/list/{alertid}/count")
    Call<NewsCount> FetchNewsCount(@Path("alertid")String szAlertID,
                                   @Query("ssid") String ssid
    );

    /**
     * No ssid is sent.
     */
    @GET("v1/news/newsalert/list")
    Call<List<ImsNews>> GetNewsRecommendList(@Query("startrow")String startrow,
                                               @Query("rowcount") String rowcount,
                                               @Query("type") String type,
                                               @Query("place") String place,
                                               @Query("department") String department,
                                               @Query("province") String province,
                                               @Query("city") String city,
                                               @Query("district") String district);

    //获取我订阅的政策
    @GET("v1/policyalert")
    Call<Object> FetchProjectAlert(@Query("ssid")String ssid);
    //获取政策订阅推荐
    @GET("v1/policyalert/recommend")
    Call<Object> FetchProjectAlertRecommend();

    //application/x-www-form-urlencoded ContentType
    @FormUrlEncoded
    @POST("v1/policyalert")
    Call<Object> AddPolicyAlert(@Field("ssid") String ssid,@Field("title") String title,@Field("policyid")String policyid);

    /**
     * Policy-alert twin of DeleteNewsAlert: the ID goes in the path and ssid in the query string,
     * under v1/policyalert.
     */
    @DELETE("v1/policyalert/{szAlertID}")
    Call<Object> DeletePolicyAlert(@Path("szAlertID")String szAlertID, @Query("ssid") String ssid);

    /**
     * Sends only ssid. The result is typed Object, so callers read the policy types out of
     * whatever structure the converter builds.
     */
    @GET("v1/policyalert/type")
    Call<Object> GetPolicyType(@Query("ssid")String ssid);                  //获取政策类型
    //获取政策类型下的具体政策
    @GET("v1/policyalert/type/list")
    Call<Object> GetPolicyList(@Query("ssid")String ssid,                   //用户ID
                               @Query("centralid") String central,          //中央政府
                               @Query("localid") String local);            //地方政府

    //获取模糊搜索的政策列表
    @GET("v1/policyalert/type/search")
    Call<Object> GetSearchPolicyList(@Query("ssid")String ssid,                   //用户ID
                                     @Query("title")String title);


    //获取某个政策下的新闻列表
    @GET("v1/policyalert/policy/{ulPolicyID}")
    Call<Object> GetPolicyNewsList(@Path("ulPolicyID")String ulPolicyID,
                               @Query("ssid") String ssid,
                               @Query("startrow")String startrow,
                               @Query("rowcount") String rowcount,
                               @Query("policy") String policy
    );

    //获取详情(记录点击)
    @GET("v1/news/web/{id}")
    Call<Object> FetchWebNewsDetails(@Path("id")String id, @Query("ssid")String ssid);

    /**
     * Pages with String startrow and rowcount. The list under v1/news/favorite/read is fetched
     * separately by GetFavoriteInterpretationNewsList.
     */
    @GET("v1/news/favorite")
    Call<List<ImsNews>> GetFavoriteNewsList(@Query("ssid")String ssid, @Query("startrow")String startrow,@Query("rowcount")String rowcount);

    /**
     * 查看我收藏的未读新闻
     * @param ssid
     * @param startrow
     * @param rowcount
     * @return
     */
    @GET("v1/news/favorite/read")
    Call<List<ImsNews>> GetFavoriteInterpretationNewsList(@Query("ssid")String ssid, @Query("startrow")String startrow, @Query("rowcount")String rowcount);

    /**
     * A form POST to the same path that GetFavoriteInterpretationNewsList queries with GET,
     * identifying the user by ssid in the body.
     */
    @FormUrlEncoded
    @POST("v1/news/favorite/read")
    Call<Object> AddReadFavorites(@Field("ssid") String ssid, @Field("newsid") String newsid);


    /**
     * Same path as AddFavorite, but the user is named by a numeric userid field instead of ssid.
     * The long is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("v1/news/favorite")
    Call<Object> AddFavorites(@Field("userid") long userid, @Field("newsid") String newsid);

    /**
     * The ssid counterpart of AddFavorites. Both post newsid as a form field to v1/news/favorite.
     */
    @FormUrlEncoded
    @POST("v1/news/favorite")
    Call<Object> AddFavorite(@Field("ssid") String ssid, @Field("newsid") String newsid);

    /**
     * Bulk delete of the favourites list. It sends no item ID, only ssid in the query string,
     * because this DELETE carries no body.
     */
    @DELETE("v1/news/favorite/all")
    Call<Object> DeleteMyFavouriteNews( @Query("ssid") String ssid);

    /**
     * Clears the list under v1/news/favorite/read, the same path family that
     * GetFavoriteInterpretationNewsList reads from.
     */
    @DELETE("v1/news/favorite/read/all")
    Call<Object> DeleteMyFavouriteRead( @Query("ssid") String ssid);

    /**
     * Removes one favourite by the ID in the path. The path is v1/favorite, outside the v1/news
     * tree used by the other favourite calls.
     */
    @DELETE("v1/favorite/{ulFavouriteID}")
    Call<Object> DeleteMyFavourite( @Path("ulFavouriteID") String ulFavouriteID, @Query("ssid") String ssid);

    /**
     * newsid is a long here, unlike the String newsid in AddFavorite, and is sent as decimal text
     * in the form body.
     */
    @FormUrlEncoded
    @POST("v1/favoriteinterpretation")
    Call<Object> AddFavoriteIteinterpretation(@Field("ssid")String ssid, @Field("newsid") long newsid);

    @DELETE("v1/sysFavorite/{id}")
    Call<Object> DeleteMyFavouriteInterpretation( @Path("id") String ulFavouriteID, @Query("ssid") String ssid);
}
