/*
 * Declares Retrofit endpoints for red packets: counting and listing them, checking and validating
 * limits, creating, charging and paying, a payment-order charge, and grabbing one. Amounts and
 * counts are ints and IDs are longs, all sent as decimal text. Every response is typed Object and
 * is left to the converter.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRedbagResource {
    /**
     * The int id fills the {id} segment. The /count prefix keeps this path apart from
     * FetchRedUserList's v1/pingpay/{id}.
     */
    @GET("v1/pingpay/count/{id}")
    Call<Object> FetchRedCount(@Path("id")int id);

    /**
     * A paged list with no ssid, so the request names no user.
     */
    @GET("v1/pingpay")
    Call<Object> FetchRedList(@Query("startrow") int startrow,
                              @Query("rowcount") int rowcount);

    /**
     * Uses the same {id} path value as FetchRedCount, paged with startrow and rowcount.
     */
    @GET("v1/pingpay/{id}")
    Call<Object> FetchRedUserList(@Path("id")int id,@Query("startrow") int startrow,
                                  @Query("rowcount") int rowcount);

    /**
     * The path starts with Payment/ rather than v1/, so it resolves to a different tree under the
     * same base URL. All three values are strings in the form body.
     */
    @FormUrlEncoded
    @POST("Payment/OrderPayPingxxAPP")
    Call<Object> GetMoneyCharge(@Field("orderid") String orderid,@Field("type") String type,@Field("source") String source);

    //判断是否可以充值
    @GET("v1/pingpay/limit")
    Call<Object> GetLimit(@Query("ssid") String ssid);

    //发红包
    @FormUrlEncoded
    @POST("v1/pingpay/charge")
    Call<Object> GetCharge(@Field("money") int money,
                           @Field("ssid") String ssid,
                           @Field("title") String title,
                           @Field("state") int state,
                           @Field("orderid") String orderid,
                           @Field("content") String content,
                           @Field("channel") String channel,
                           @Field("ip") String ip,
                           @Field("friendid") long friendid,
                           @Field("groupid") long groupid,
                           @Field("count") int count,
                           @Field("remark") String remark,
                           @Field("nickname") String nickname

    );


    /**
     * Takes the same values as GetCharge except ip. Form fields are keyed by name, so the
     * reordering relative to GetCharge only changes their order in the body.
     */
    @FormUrlEncoded
    @POST("v1/pingpay/pay")
    Call<Object> GetPayCharge(@Field("money") int money,
                              @Field("ssid") String ssid,
                              @Field("title") String title,
                              @Field("state") int state,
                              @Field("orderid") String orderid,
                              @Field("content") String content,
                              @Field("channel") String channel,
                              @Field("remark") String remark,
                              @Field("count") int count,
                              @Field("friendid") long friendid,
                              @Field("groupid") long groupid,
                              @Field("nickname") String nickname);


    /**
     * Sends only title, ssid, count, friendid, groupid and money, with no orderid, channel or
     * content fields, to the bare v1/pingpay path that FetchRedList reads with GET.
     */
    @FormUrlEncoded
    @POST("v1/pingpay")
    Call<Object> AddPayment(@Field("title") String title,
                            @Field("ssid") String ssid,
                            @Field("count") int count,
                            @Field("friendid") long friendid,
                            @Field("groupid") long groupid,
                            @Field("money") int money
                            );

    //校验金额与数量限额
    @FormUrlEncoded
    @POST("v1/pingpay/limit")
    Call<Object> JudgeLimit(@Field("ssid") String ssid,@Field("money") int money,@Field("count") int count);
    //抢红包
    @FormUrlEncoded
    @POST("v1/pingpay/red")
    Call<Object> CatchRedbag(@Field("ssid") String ssid,
                             @Field("nickname") String nickname,
                             @Field("id") long id,
                             @Field("friendid") long friendid,
                             @Field("groupid") long groupid);
}
