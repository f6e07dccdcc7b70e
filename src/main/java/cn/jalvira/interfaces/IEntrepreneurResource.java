/*
 * Retrofit declaration for the entrepreneurship section: startup spaces, startup projects,
 * investment organisations, content courses and service agencies. Each has a paged, filtered list,
 * a detail call keyed by a path id plus ssid, and image or case lookups. Lists page by startrow
 * and rowcount, and Retrofit leaves out any String filter passed as null, so only the chosen
 * criteria reach the server. Favorites for every section share v1/sysFavorite and differ only in
 * the category value and the element type requested from the converter.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.EntrepreneurAreaListEntity;
import cn.jalvira.model.EntrepreneurFinanceListEntity;
import cn.jalvira.model.EntrepreneurInvestOrgListEntity;
import cn.jalvira.model.EntrepreneurMoocsListEntity;
import cn.jalvira.model.EntrepreneurTypeListEntity;
import cn.jalvira.model.ImsNews;
import cn.jalvira.model.MoocOutlineModel;
import cn.jalvira.model.ServerOrgEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Several methods share one URL and are told apart only by their parameters or declared result
 * type. The four FetchFavorite methods all GET v1/sysFavorite. AddFavorite, DelFavorite and
 * DelAllFavorite change the same resource through POST form fields, a {relId} path DELETE, and an
 * alldel DELETE with category and ssid. FetchEntrepreneurKindType reads v1/syscode by codeId, and
 * FetchTypeNews pages news with eleven query parameters. Typed methods rely on the configured
 * converter to map the response onto the entity classes, while Object ones leave interpretation to
 * the caller.
 */
public interface IEntrepreneurResource {

    /**创业空间列表*/
    @GET("v1/space")
    public Call<List<EntrepreneurAreaListEntity>> FetchEntrepreneurAreaList(@Query("startrow") int startrow,
                                                                            @Query("rowcount") int rowcount,
                                                                            @Query("province") String province,
                                                                            @Query("city") String city,
                                                                            @Query("area") String area,
                                                                            @Query("spaceType") String spaceType,
                                                                            @Query("spaceSize") String spaceSize,
                                                                            @Query("basisServiceType") String basisServiceType,
                                                                            @Query("addedServiceType") String addedServiceType);

    /**创业空间详情*/
    @GET("v1/space/{id}")
    public Call<EntrepreneurAreaListEntity> FetchSpace(@Path(value = "id") String id,
                                                       @Query("ssid") String ssid);

    /**创业空间对应代理机构*/
    @GET("v1/spaceOrg")
    public Call<Object> FetchSpaceOrg(@Query("spaceId") String id);

    /**创业空间详情图片*/
    @GET("v1/spaceImage")
    public Call<Object> FetchSpaceImage(@Query("spaceId") String id);

    /**创业空间代理机构详情*/
    @GET("v1/space/info")
    public Call<Object> FetchOrgDetail(@Query("province") String province,
                                       @Query("city") String city,
                                       @Query("area") String area,
                                       @Query("spaceType") long id);

    /**创业空间用户收藏*/
    @GET("v1/sysFavorite")
    public Call<List<EntrepreneurAreaListEntity>> FetchFavoriteEntreSpace(@Query("ssid") String ssid,
                                                                          @Query("startrow") int startrow,
                                                                          @Query("rowcount") int rowcount,
                                                                          @Query("category") String category);

    /**创业项目筛选*/
    @GET("v1/xmstartup")
    public Call<List<EntrepreneurFinanceListEntity>> FetchEntrepreneurFinanceList(@Query("startrow") int startrow,
                                                                                  @Query("rowcount") int rowcount,
                                                                                  @Query("province") String province,
                                                                                  @Query("city") String city,
                                                                                  @Query("area") String area,
                                                                                  @Query("industry") String industry,
                                                                                  @Query("scale") String scale,
                                                                                  @Query("financetype") String financetype,
                                                                                  @Query("financestep") String financestep,
                                                                                  @Query("key") String key);
    /**创业项目详情*/
    @GET("v1/xmstartup/{id}")
    public Call<EntrepreneurFinanceListEntity> FetchFinancing(@Path(value = "id") String id,
                                                       @Query("ssid") String ssid);

    /** 创业项目用户收藏*/
    @GET("v1/sysFavorite")
    public Call<List<EntrepreneurFinanceListEntity>> FetchFavoriteEntreProject(@Query("ssid") String ssid,
                                                                          @Query("startrow") int startrow,
                                                                          @Query("rowcount") int rowcount,
                                                                          @Query("category") String category);
    /**创业项目详情图片*/
    @GET("v1/financingImage")
    public Call<Object> FetchFinancingImage(@Query("financingId") String id);

    /**投资机构列表*/
    @GET("v1/investOrg")
    public Call<List<EntrepreneurInvestOrgListEntity>> FetchEntrepreneurInvestOrgList(@Query("startrow") int startrow,
                                                                                      @Query("rowcount") int rowcount,
                                                                                      @Query("investMode") String investMode,
                                                                                      @Query("investType") String investType,
                                                                                      @Query("investScale") String investScale,
                                                                                      @Query("industry") String industry,
                                                                                      @Query("province") String province,
                                                                                      @Query("city") String city,
                                                                                      @Query("district") String district,
                                                                                      @Query("key") String key);

    /**投资机构详情*/
    @GET("v1/investOrg/{id}")
    public Call<EntrepreneurInvestOrgListEntity> FetchInvestOrg(@Path(value = "id") String id,
                                                           @Query("ssid") String ssid);


    /** 投资机构用户收藏*/
    @GET("v1/sysFavorite")
    public Call<List<EntrepreneurInvestOrgListEntity>> FetchFavoriteEntreOrg(@Query("ssid") String ssid,
                                                                          @Query("startrow") int startrow,
                                                                          @Query("rowcount") int rowcount,
                                                                          @Query("category") String category);
    /**投资机构投资案例*/
    @GET("v1/investcase")
    public Call<Object> FetchInvestCase(@Query("orgId") String id);

    /**投资机构投资案例详情*/
    @GET("v1/investcase/{id}")
    public Call<Object> FetchCase(@Path(value = "id") String id);

    /**内容创业列表*/
    @GET("v1/mooc")
    public Call<List<EntrepreneurMoocsListEntity>> FetchEntrepreneurMoocList(@Query("startrow") int startrow,
                                                                             @Query("rowcount") int rowcount,
                                                                             @Query("mooctype") String mooctype,
                                                                             @Query("moneytype") String moneytype,
                                                                             @Query("moocSecondType") String moocSecondType);

    /**内容创业详情*/
    @GET("v1/mooc/{id}")
    public Call<EntrepreneurMoocsListEntity> FetchMoc(@Path(value = "id") String id,
                                                      @Query("ssid") String ssid);

    /** 创业内容用户收藏*/
    @GET("v1/sysFavorite")
    public Call<List<EntrepreneurMoocsListEntity>> FetchFavoriteEntreMooc(@Query("ssid") String ssid,
                                                                          @Query("startrow") int startrow,
                                                                          @Query("rowcount") int rowcount,
                                                                          @Query("category") String category);
    /** 创业内容大纲*/
    @GET("v1/mooc/pxCourceChapter")
    public Call<List<MoocOutlineModel>> FetchMoocOutline(@Query("courseId") String courseId);

    /** 服务机构列表*/
    @GET("v1/fwagency")
    public Call<List<ServerOrgEntity>> FetchFwtagency(@Query("startrow") int startrow,
                                                      @Query("rowcount") int rowcount,
                                                      @Query("province") String province,
                                                      @Query("city") String city,
                                                      @Query("area") String area,
                                                      @Query("order") String order,
                                                      @Query("kind") String kind,
                                                      @Query("key") String key);

    /**平台收藏*/
    @FormUrlEncoded
    @POST("v1/sysFavorite")
    public Call<Object> AddFavorite(@Field("relId") String relId,
                                        @Field("category") String category,
                                        @Field("ssid") String ssid);

    /**取消收藏*/
    @DELETE("v1/sysFavorite/{relId}")
    public Call<Object> DelFavorite(@Path("relId") String relId, @Query("ssid")String ssid);

    /**创业首页获取类型title以及type*/
    @GET("v1/syscode")
    public Call<List<EntrepreneurTypeListEntity>> FetchEntrepreneurKindType(@Query("codeId") String codeId);

    /**首页创业资讯获取新闻资讯列表*/
    @GET("v1/news/typenews")
    public Call<List<ImsNews>> FetchTypeNews(@Query("newstype") String newstype,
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


    /**清除收藏*/
    @DELETE("v1/sysFavorite/alldel")
    public Call<Object> DelAllFavorite(@Query("category") String category, @Query("ssid")String ssid);

}
