/*
 * Retrofit declaration for everyDayListen items. It covers typed lists filtered by hotkey, region,
 * department and key, an untyped v2 search, the hotkey list, and a jsjf list that adds an IsTax
 * filter.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.DayListenHotKeyListEntity;
import cn.jalvira.model.ImsEverydayListen;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IDayListenResource {
	/**
	 * Retrofit omits null String filters from the query, so only the supplied criteria reach the
	 * server.
	 */
	@GET("v1/everyDayListen")
	public Call<List<ImsEverydayListen>> FetchDayListen(@Query("startrow") long startrow,
														@Query("rowcount") long rowcount, @Query("hotkey") String hotkey, @Query("place") String place,
														@Query("province") String province, @Query("city") String city, @Query("district") String district,@Query("department") String department,
														@Query("key") String keyword);

	/**
	 * Overloads the v1 method by arity: it calls v2 with only paging and key, and returns Object.
	 */
	@GET("v2/everyDayListen")
	public Call<Object> FetchDayListen(@Query("startrow") long startrow,
									   @Query("rowcount") long rowcount, @Query("key") String keyword);

	@GET("v1/everyDayListen/hotkey")
	public Call<List<DayListenHotKeyListEntity>> FetchDayListenHotkey();

	//每日一听列表，可按 IsTax 筛选
	@GET("v1/everyDayListen/jsjflist")
	public Call<List<ImsEverydayListen>> FetchJsjfDayListen(@Query("startrow") long startrow,
															@Query("rowcount") long rowcount, @Query("hotkey") String hotkey, @Query("place") String place,
															@Query("province") String province, @Query("city") String city, @Query("district") String district,@Query("department") String department,
															@Query("key") String keyword, @Query("IsTax") String tax);
}
