/*
 * Retrofit declaration for home page data: ad statistics typed as XDNModel, ad lists, a filtered
 * ad query, feedback submission and a form-encoded search.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.XDNModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IHomeResource {
	@GET("v1/homead/statistical")
	public Call<XDNModel> XDNStatistical();
	
	@GET("v1/homead")
	public Call<Object> HomeAdModelResource();

	/**
	 * Sends five String query values; Retrofit skips any passed as null.
	 */
	@GET("v2/homead/")
	public Call<Object> FetchMainPageAD(@Query("strType") String strType,@Query("strImage") String strImage,
			@Query("strPacket") String strPacket,@Query("strTarget") String strTarget,@Query("mapParamaters") String mapParamaters);
	
	@FormUrlEncoded
	@POST("v1/feedback")
	public Call<Object> AddFeedback(@Field("ssid") String uid, @Field("product") String product,
			@Field("feedback") String feedback, @Field("phone") String phone, @Field("platform") String platform);
	
	/**
	 * The path has no version prefix, and index and size are int form fields.
	 */
	@FormUrlEncoded
	@POST("Search/SearchService")
	public Call<Object> FetchHomeSearchResult(@Field("type") String type,@Field("keyword") String keyword,
			@Field("index") int index,@Field("size") int size);
}
