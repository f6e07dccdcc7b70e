package cn.jalvira.interfaces;

import cn.jalvira.model.ImsExpertInfo;
import cn.jalvira.model.ImsTechnologyInfo;
import cn.jalvira.model.TechnologyModel;

import java.util.ArrayList;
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
 * 技术通接口：技术需求（xq）、技术供给（cg）、专家、企业
 */
public interface ITechnologyResource {

    /**企业列表*/
    @GET("v1/corporation")
    public Call<Object> FetchCompany(@Query("startrow") int startrow,
                                     @Query("rowcount") int rowcount,
                                     @Query("corpname") String corpname,
                                     @Query("industry") String industry,
                                     @Query("province") String province,
                                     @Query("city") String city);

    /**企业详情*/
    @GET("v1/corporation/{userid}")
    public Call<Object> FetchCompanyInfo(@Path("userid") long userid);

    /**技术需求列表*/
    @GET("v1/technology/xq")
    public Call<List<ImsTechnologyInfo>> FetchTechnology(@Query("startrow") int startrow,
                                                         @Query("rowcount") int rowcount,
                                                         @Query("infotype") String infotype,
                                                         @Query("industry") String industry,
                                                         @Query("ssid") String ssid,
                                                         @Query("type") String type,
                                                         @Query("province") String province,
                                                         @Query("city") String city,
                                                         @Query("district") String district,
                                                         @Query("key") String key,
                                                         @Query("publishtype") String publishtype);

    /**技术供给列表*/
    @GET("v1/technology/cg")
    public Call<List<ImsTechnologyInfo>> FetchTechnologySupply(@Query("startrow") int startrow,
                                                               @Query("rowcount") int rowcount,
                                                               @Query("infotype") String infotype,
                                                               @Query("industry") String industry,
                                                               @Query("ssid") String ssid,
                                                               @Query("type") String type,
                                                               @Query("province") String province,
                                                               @Query("city") String city,
                                                               @Query("district") String district,
                                                               @Query("key") String key,
                                                               @Query("publishtype") String publishtype);

    /**技术需求详情*/
    @GET("v1/technology/xq/{id}")
    public Call<ImsTechnologyInfo> FetchTechnologyInfo(@Path("id") String id);

    /**技术供给详情*/
    @GET("v1/technology/cg/{id}")
    public Call<ImsTechnologyInfo> FetchTechnologyInfoSupply(@Path("id") String id);

    /**收藏技术需求*/
    @FormUrlEncoded
    @POST("v1/technology/favorite/xq")
    public Call<Object> AddFavoriteTechnology(@Field("ssid") String ssid,
                                              @Field("technologyid") String technologyid,
                                              @Field("type") String type);

    /**收藏技术供给*/
    @FormUrlEncoded
    @POST("v1/technology/favorite/cg")
    public Call<Object> AddFavoriteTechnologySupply(@Field("ssid") String ssid,
                                                    @Field("technologyid") String technologyid,
                                                    @Field("type") String type);

    /**取消收藏技术需求*/
    @DELETE("v1/technology/favorite/xq/{technologyid}")
    public Call<Object> DeleteFavoriteTechnology(@Path("technologyid") String technologyid,
                                                 @Query("ssid") String ssid);

    /**取消收藏技术供给*/
    @DELETE("v1/technology/favorite/cg/{technologyid}")
    public Call<Object> DeleteFavoriteTechnologySupply(@Path("technologyid") String technologyid,
                                                       @Query("ssid") String ssid);

    /**收藏的技术需求*/
    @GET("v1/technology/favorite/xq")
    public Call<ArrayList<ImsTechnologyInfo>> FetchFavoriteTechnology(@Query("ssid") String ssid,
                                                                      @Query("startrow") int startrow,
                                                                      @Query("rowcount") int rowcount,
                                                                      @Query("type") String type);

    /**收藏的技术供给*/
    @GET("v1/technology/favorite/cg")
    public Call<ArrayList<ImsTechnologyInfo>> FetchFavoriteTechnologySupply(@Query("ssid") String ssid,
                                                                            @Query("startrow") int startrow,
                                                                            @Query("rowcount") int rowcount,
                                                                            @Query("type") String type);

    /**专家列表*/
    @GET("v1/expert")
    public Call<List<ImsExpertInfo>> FetchExpert(@Query("startrow") int startrow,
                                                 @Query("rowcount") int rowcount,
                                                 @Query("organizetype") String organizetype,
                                                 @Query("key") String key,
                                                 @Query("professionaltitle") String professionaltitle,
                                                 @Query("type") String type,
                                                 @Query("province") String province,
                                                 @Query("city") String city,
                                                 @Query("district") String district);

    /**专家详情*/
    @GET("v1/expert/{id}")
    public Call<ImsExpertInfo> FetchExpertInfo(@Path("id") String id,
                                               @Query("ssid") String ssid);

    /**收藏专家*/
    @FormUrlEncoded
    @POST("v1/expert/favorite")
    public Call<Object> AddFavoriteExpert(@Field("ssid") String ssid,
                                          @Field("expertid") long expertid);

    /**取消收藏专家*/
    @DELETE("v1/expert/favorite/{expertid}")
    public Call<Object> DeleteFavoriteExpert(@Path("expertid") long expertid,
                                             @Query("ssid") String ssid);

    /**收藏的专家*/
    @GET("v1/expert/favorite")
    public Call<Object> FetchFavoriteExpert(@Query("ssid") String ssid,
                                            @Query("startrow") int startrow,
                                            @Query("rowcount") int rowcount);

    /**我的技术需求*/
    @GET("v1/technology/my/xq")
    public Call<List<TechnologyModel>> FetchTechnologyXQ(@Query("startrow") long startrow,
                                                         @Query("rowcount") long rowcount,
                                                         @Query("ssid") String ssid,
                                                         @Query("publishtype") String publishtype);

    /**我的技术供给*/
    @GET("v1/technology/my/cg")
    public Call<List<TechnologyModel>> FetchTechnologyCG(@Query("startrow") long startrow,
                                                         @Query("rowcount") long rowcount,
                                                         @Query("ssid") String ssid,
                                                         @Query("publishtype") String publishtype);

    /**发布/修改技术供给：我有技术*/
    @FormUrlEncoded
    @POST("v1/technology/my/cg/project")
    public Call<Object> updateCGProject(@Field("ssid") String ssid,
                                        @Field("id") String id,
                                        @Field("title") String title,
                                        @Field("maturitytype") String maturitytype,
                                        @Field("industry") String industry,
                                        @Field("cooperationType") String cooperationType,
                                        @Field("tradetype") String tradetype,
                                        @Field("infoType") String infoType,
                                        @Field("content") String content,
                                        @Field("publishtype") String publishtype);

    /**发布/修改技术供给：我有专利*/
    @FormUrlEncoded
    @POST("v1/technology/my/cg/patent")
    public Call<Object> updateCGPatent(@Field("ssid") String ssid,
                                       @Field("id") String id,
                                       @Field("title") String title,
                                       @Field("patentnum") String patentnum,
                                       @Field("industry") String industry,
                                       @Field("cooperationType") String cooperationType,
                                       @Field("tradetype") String tradetype,
                                       @Field("infoType") String infoType,
                                       @Field("content") String content,
                                       @Field("publishtype") String publishtype);

    /**发布/修改技术供给：我有服务*/
    @FormUrlEncoded
    @POST("v1/technology/my/cg/service")
    public Call<Object> updateCGService(@Field("ssid") String ssid,
                                        @Field("id") String id,
                                        @Field("title") String title,
                                        @Field("industry") String industry,
                                        @Field("content") String content,
                                        @Field("publishtype") String publishtype);

    /**发布/修改技术需求：我找技术*/
    @FormUrlEncoded
    @POST("v1/technology/my/xq/technology")
    public Call<Object> updateXQTechnology(@Field("ssid") String ssid,
                                           @Field("id") String id,
                                           @Field("title") String title,
                                           @Field("investment") String investment,
                                           @Field("industry") String industry,
                                           @Field("cooperationType") String cooperationType,
                                           @Field("deadlinedate") String deadlinedate,
                                           @Field("content") String content,
                                           @Field("publishtype") String publishtype);

    /**发布/修改技术需求：我找专利*/
    @FormUrlEncoded
    @POST("v1/technology/my/xq/project")
    public Call<Object> updateXQProject(@Field("ssid") String ssid,
                                        @Field("id") String id,
                                        @Field("title") String title,
                                        @Field("industry") String industry,
                                        @Field("cooperationType") String cooperationType,
                                        @Field("deadlinedate") String deadlinedate,
                                        @Field("content") String content,
                                        @Field("publishtype") String publishtype);

    /**发布/修改技术需求：我找服务*/
    @FormUrlEncoded
    @POST("v1/technology/my/xq/service")
    public Call<Object> updateXQService(@Field("ssid") String ssid,
                                        @Field("id") String id,
                                        @Field("title") String title,
                                        @Field("industry") String industry,
                                        @Field("infoType") String infoType,
                                        @Field("deadlinedate") String deadlinedate,
                                        @Field("content") String content,
                                        @Field("publishtype") String publishtype);

    /**提交技术需求草稿*/
    @FormUrlEncoded
    @PUT("v1/technology/my/xq/draft")
    public Call<Object> updateDraftProject(@Field("id") String id);

    /**提交技术供给草稿*/
    @FormUrlEncoded
    @PUT("v1/technology/my/cg/draft")
    public Call<Object> updateDraftSupply(@Field("id") String id);
}
