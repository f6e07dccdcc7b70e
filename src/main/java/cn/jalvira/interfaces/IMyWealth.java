/*
 * Declares Retrofit calls on the money and redenvelope/getmoney paths: a read of v1/money, a paged
 * list, one record by id, and a form POST that adds a record. Each returns an unexecuted Call with
 * an untyped body.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IMyWealth {
    @GET("v1/money")
    Call<Object> FetchMyMoney(@Query("ssid") String ssid);

    /**
     * The paging values are Strings here, so a null startrow or rowcount is dropped from the query
     * instead of being sent.
     */
    @GET("v1/redenvelope/getmoney")
    Call<Object> FetchEncashmentInfoList(@Query("startrow") String startrow,@Query("rowcount")String rowcount,@Query("ssid")String ssid);

    @GET("v1/redenvelope/getmoney/{id}")
    Call<Object> FetchEncashmentInfoView(@Path("id")String id);

    @FormUrlEncoded
    @POST("v1/redenvelope/getmoney")
    Call<Object> AddEncashmentInfo(@Field("ssid")String ssid,@Field("getmoney")String getmoney,@Field("getAllmoney")String getAllmoney,
                                   @Field("remark")String remark,@Field("bankaccountholder")String bankaccountholder,@Field("banknumber")String banknumber,
                                   @Field("bankname")String bankname,@Field("mobile")String mobile);


}
