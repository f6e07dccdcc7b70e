/*
 * Retrofit calls keyed by ssid: a jifen list paged by startrow and rowcount, and a jifen tip, both
 * with bodies typed Object.
 */
package cn.jalvira.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICoinResource {
	@GET("v2/jifen")
	public Call<Object> GetCoinList(@Query("ssid") String ssid, @Query("startrow") int startrow, @Query("rowcount") int rowcount);

	@GET("v2/jifen/tip")
	public Call<Object> GetCoinShow(@Query("ssid") String ssid);
}
