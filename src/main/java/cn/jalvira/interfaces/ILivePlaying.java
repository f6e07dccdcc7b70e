/*
 * Declares the live-stream HTTP calls for Retrofit, which generates the implementation; each
 * method returns an unexecuted Call whose body is left untyped as Object.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 直播接口
 */

public interface ILivePlaying {
    @GET("v1/live")
    Call<Object> FetchLiveList(@Query("ssid") String ssid);

    @GET("v1/live/{id}")
    Call<Object> FetchLiveInfo(@Path("id") long liveid,@Query("ssid") String ssid);

    /**
     * The id fills the path segment, while the other four values travel in the form-encoded body.
     */
    @FormUrlEncoded
    @POST("v1/live/reservation/{id}")
    Call<Object> FetchReservation(@Path("id") long liveid,@Field("ssid") String ssid,@Field("reservation") long reservation,@Field("watch") long watch,@Field("mobile") String mobile);

}
