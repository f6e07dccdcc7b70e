package cn.jalvira.interfaces;

import cn.jalvira.model.ServerCaseListEntity;
import cn.jalvira.model.ServerEvaluationListsEntity;
import cn.jalvira.model.ServerListEntity;
import cn.jalvira.model.ServerOrgEntity;
import cn.jalvira.model.ServerOrgZizhiEntity;
import cn.jalvira.model.ServerTypeListEntity;
import cn.jalvira.model.ToDoModel;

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
 * 服务通接口：服务、服务机构、服务需求、订单、评价、收藏、咨询
 */
public interface IServerResource {

    /**服务类型*/
    @GET("v1/syscode")
    public Call<List<ServerTypeListEntity>> FetchFwtservicekind(@Query("codeId") String codeId);

    /**服务列表*/
    @GET("v1/fwservice")
    public Call<List<ServerListEntity>> FetchFwtservice(@Query("startrow") int startrow,
                                                        @Query("rowcount") int rowcount,
                                                        @Query("order") String order,
                                                        @Query("province") String province,
                                                        @Query("city") String city,
                                                        @Query("area") String area,
                                                        @Query("kind") String kind,
                                                        @Query("subkind") String subkind,
                                                        @Query("key") String key,
                                                        @Query("orgid") String orgid,
                                                        @Query("status") String status);

    /**我发布的服务*/
    @GET("v1/fwservice/my")
    public Call<List<ServerListEntity>> FetchMyFwtservice(@Query("startrow") int startrow,
                                                          @Query("rowcount") int rowcount,
                                                          @Query("order") String order,
                                                          @Query("province") String province,
                                                          @Query("city") String city,
                                                          @Query("area") String area,
                                                          @Query("kind") String kind,
                                                          @Query("subkind") String subkind,
                                                          @Query("key") String key,
                                                          @Query("orgid") String orgid,
                                                          @Query("status") String status,
                                                          @Query("userid") long userid);

    /**服务详情*/
    @GET("v1/fwservice/{id}")
    public Call<ServerListEntity> FetchFwtserviceId(@Path("id") String id,
                                                    @Query("ssid") String ssid);

    /**发布/修改服务*/
    @FormUrlEncoded
    @POST("v1/fwservice")
    public Call<Object> AddService(@Field("id") String id,
                                   @Field("ssid") String ssid,
                                   @Field("name") String name,
                                   @Field("province") String province,
                                   @Field("city") String city,
                                   @Field("content") String content,
                                   @Field("kind1") String kind1,
                                   @Field("kind2") String kind2,
                                   @Field("price") String price,
                                   @Field("image") String image,
                                   @Field("publishtype") String publishtype);

    /**修改我的服务状态*/
    @FormUrlEncoded
    @PUT("v1/fwservice/{id}")
    public Call<Object> UpdateService(@Field("ssid") String ssid,
                                      @Path("id") String id,
                                      @Field("status") String status);

    /**删除我的服务*/
    @DELETE("v1/fwservice")
    public Call<Object> DeleteMyservice(@Query("ssid") String ssid,
                                        @Query("id") String id);

    /**服务机构列表*/
    @GET("v1/fwagency")
    public Call<List<ServerOrgEntity>> FetchFwtagency(@Query("startrow") int startrow,
                                                      @Query("rowcount") int rowcount,
                                                      @Query("order") String order,
                                                      @Query("province") String province,
                                                      @Query("city") String city,
                                                      @Query("area") String area,
                                                      @Query("kind") String kind,
                                                      @Query("key") String key);

    /**服务机构详情*/
    @GET("v1/fwagency/{id}")
    public Call<ServerOrgEntity> FetchFwtOrgDetail(@Path("id") String id,
                                                   @Query("ssid") String ssid);

    /**服务机构资质*/
    @GET("v1/fwagency/qualification")
    public Call<List<ServerOrgZizhiEntity>> FetchFwtQualification(@Query("agencyId") String agencyId);

    /**服务机构案例*/
    @GET("v1/fwagency/case")
    public Call<List<ServerCaseListEntity>> FetchFwtCase(@Query("agencyId") String agencyId);

    /**服务机构的服务*/
    @GET("v1/fwagency/service")
    public Call<Object> FetchFwtOrgService(@Query("agencyId") String agencyId,
                                           @Query("order") String order,
                                           @Query("startrow") int startrow,
                                           @Query("rowcount") int rowcount,
                                           @Query("status") String status);

    /**用户是否为服务机构*/
    @GET("v1/fwagency/isservice")
    public Call<Object> FetchFwtIsService(@Query("userid") long userid);

    /**服务需求列表*/
    @GET("v1/fwdemand")
    public Call<Object> FetchFwtdemand(@Query("startrow") int startrow,
                                       @Query("rowcount") int rowcount,
                                       @Query("order") String order,
                                       @Query("city") String city,
                                       @Query("kind") String kind,
                                       @Query("subkind") String subkind,
                                       @Query("key") String key);

    /**服务需求详情*/
    @GET("v1/fwdemand/{id}")
    public Call<Object> FetchFwtdemandId(@Path("id") String id,
                                         @Query("ssid") String ssid);

    /**发布/修改服务需求*/
    @FormUrlEncoded
    @POST("v1/fwdemand")
    public Call<Object> AddDemand(@Field("id") String id,
                                  @Field("ssid") String ssid,
                                  @Field("title") String title,
                                  @Field("province") String province,
                                  @Field("city") String city,
                                  @Field("email") String email,
                                  @Field("content") String content,
                                  @Field("kind1") String kind1,
                                  @Field("kind2") String kind2,
                                  @Field("price") String price,
                                  @Field("tel") String tel,
                                  @Field("mobile") String mobile,
                                  @Field("requirename") String requirename,
                                  @Field("closetime") String closetime,
                                  @Field("isurgent") String isurgent,
                                  @Field("publishtype") String publishtype);

    /**我发布的服务需求*/
    @GET("v1/fwdemand/my")
    public Call<Object> FetchMydemand(@Query("ssid") String ssid,
                                      @Query("startrow") int startrow,
                                      @Query("rowcount") int rowcount,
                                      @Query("status") String status);

    /**修改我的服务需求状态*/
    @FormUrlEncoded
    @PUT("v1/fwdemand/{id}")
    public Call<Object> UpdateDemand(@Field("ssid") String ssid,
                                     @Path("id") String id,
                                     @Field("status") String status);

    /**删除我的服务需求*/
    @DELETE("v1/fwdemand")
    public Call<Object> DeleteMydemand(@Query("ssid") String ssid,
                                       @Query("id") String id);

    /**申请服务需求*/
    @FormUrlEncoded
    @POST("v1/fwdemand/order")
    public Call<Object> AddDemandOrder(@Field("ssid") String ssid,
                                       @Field("demanduserid") String demanduserid,
                                       @Field("demandid") String demandid);

    /**服务需求订单*/
    @GET("v1/fwdemand/order")
    public Call<Object> FetchDemand(@Query("ssid") String ssid,
                                    @Query("startrow") int startrow,
                                    @Query("rowcount") int rowcount,
                                    @Query("status") String status,
                                    @Query("type") String type);

    /**修改服务需求订单状态*/
    @FormUrlEncoded
    @PUT("v1/fwdemand/order/{id}")
    public Call<Object> UpdateDemandOrder(@Path("id") String id,
                                          @Field("ssid") String ssid,
                                          @Field("status") String status);

    /**服务需求的应征服务*/
    @GET("v1/fwdemand/tender")
    public Call<Object> FetchFwttender(@Query("demandid") String demandid,
                                       @Query("startrow") int startrow,
                                       @Query("rowcount") int rowcount);

    /**服务下单*/
    @FormUrlEncoded
    @POST("v1/fworder")
    public Call<Object> FetchOrder(@Field("ssid") String ssid,
                                   @Field("name") String name,
                                   @Field("mobile") String mobile,
                                   @Field("productId") String productId,
                                   @Field("productName") String productName,
                                   @Field("productPic") String productPic,
                                   @Field("note") String note,
                                   @Field("sellerId") long sellerId,
                                   @Field("authenticationId") String authenticationId,
                                   @Field("productType") String productType,
                                   @Field("price") long price,
                                   @Field("count") int count,
                                   @Field("platform") String platform);

    /**我订购的服务订单*/
    @GET("v1/fworder")
    public Call<List<ServerListEntity>> FetchOrderService(@Query("ssid") String ssid,
                                                          @Query("startrow") int startrow,
                                                          @Query("rowcount") int rowcount,
                                                          @Query("key") String key,
                                                          @Query("orderStatus") String orderStatus,
                                                          @Query("payStatus") String payStatus,
                                                          @Query("commentStatus") String commentStatus);

    /**我收到的服务订单*/
    @GET("v1/fworder/receive")
    public Call<List<ServerListEntity>> FetchReceiveService(@Query("ssid") String ssid,
                                                            @Query("startrow") int startrow,
                                                            @Query("rowcount") int rowcount,
                                                            @Query("key") String key,
                                                            @Query("name") String name,
                                                            @Query("mobile") String mobile,
                                                            @Query("orderStatus") String orderStatus,
                                                            @Query("payStatus") String payStatus,
                                                            @Query("commentStatus") String commentStatus,
                                                            @Query("orderNo") String orderNo);

    /**订单状态*/
    @GET("v1/fworder/status")
    public Call<Object> GetOrderStatus(@Query("ssid") String ssid,
                                       @Query("id") String id);

    /**修改订单状态*/
    @FormUrlEncoded
    @PUT("v1/fworder/{id}")
    public Call<Object> PutStatus(@Path("id") String id,
                                  @Field("orderStatus") String orderStatus,
                                  @Field("payStatus") String payStatus,
                                  @Field("commentStatus") String commentStatus,
                                  @Field("ssid") String ssid);

    /**评价订单*/
    @FormUrlEncoded
    @POST("v1/fworder/comment")
    public Call<Object> EvaluateOrder(@Field("ssid") String ssid,
                                      @Field("id") String id,
                                      @Field("rank1") String rank1,
                                      @Field("rank2") String rank2,
                                      @Field("note") String note,
                                      @Field("platformRank") String platformRank,
                                      @Field("platformNote") String platformNote);

    /**订单评价详情*/
    @GET("v1/fworder/comment/{id}")
    public Call<ServerListEntity> FetchEvaluationDetail(@Path("id") String id,
                                                        @Query("ssid") String ssid);

    /**评价服务*/
    @FormUrlEncoded
    @POST("v1/fwevaluation")
    public Call<Object> AddFwtEvaluation(@Field("ssid") String ssid,
                                         @Field("orderid") String orderid,
                                         @Field("serviceid") String serviceid,
                                         @Field("evaluateLevel") String evaluateLevel,
                                         @Field("efficiencyLevel") String efficiencyLevel,
                                         @Field("qualityLevel") String qualityLevel,
                                         @Field("content") String content);

    /**服务评价列表*/
    @GET("v1/fwevaluation")
    public Call<ServerEvaluationListsEntity> FetchFwtEvaluation(@Query("serviceid") String serviceid,
                                                                @Query("startrow") int startrow,
                                                                @Query("rowcount") int rowcount,
                                                                @Query("merit") String merit);

    /**服务评价数*/
    @GET("v1/fwevaluation/count")
    public Call<Object> FetchFwtEvaluationCount(@Query("serviceid") String serviceid);

    /**收藏的服务、需求*/
    @GET("v1/sysFavorite")
    public Call<List<ServerListEntity>> FetchFwtfavorite(@Query("ssid") String ssid,
                                                         @Query("startrow") int startrow,
                                                         @Query("rowcount") int rowcount,
                                                         @Query("category") String category);

    /**收藏的服务机构*/
    @GET("v1/sysFavorite")
    public Call<List<ServerOrgEntity>> FetchOrgfavorite(@Query("ssid") String ssid,
                                                        @Query("startrow") int startrow,
                                                        @Query("rowcount") int rowcount,
                                                        @Query("category") String category);

    /**平台收藏*/
    @FormUrlEncoded
    @POST("v1/sysFavorite")
    public Call<Object> AddFavorite(@Field("relId") String relId,
                                    @Field("category") String category,
                                    @Field("ssid") String ssid);

    /**取消收藏*/
    @DELETE("v1/sysFavorite/{relId}")
    public Call<Object> DeleteFavorite(@Path("relId") String relId,
                                       @Query("ssid") String ssid);

    /**清除收藏*/
    @DELETE("v1/sysFavorite/alldel")
    public Call<Object> DeleteAllFavorite(@Query("category") String category,
                                          @Query("ssid") String ssid);

    /**服务通消息*/
    @GET("v1/fwmsg")
    public Call<List<ToDoModel>> FetchMsgList(@Query("ssid") String ssid,
                                              @Query("ids") String ids,
                                              @Query("startrow") int startrow,
                                              @Query("rowcount") int rowcount);

    /**我的咨询*/
    @GET("v1/fwmsg/send")
    public Call<List<ToDoModel>> FetchSendMsg(@Query("ssid") String ssid);

    /**向服务机构咨询*/
    @FormUrlEncoded
    @POST("v2/webservice/fwt/sendmsg")
    public Call<Object> Sendmsg(@Field("ssid") String ssid,
                                @Field("touserid") String touserid,
                                @Field("title") String title,
                                @Field("message") String message,
                                @Field("phone") String phone,
                                @Field("name") String name);
}
