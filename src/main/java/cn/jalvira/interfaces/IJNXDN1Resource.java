/*
 * Single Retrofit GET whose response is converted to an XDNModel.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.XDNModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IJNXDN1Resource {
	@GET("jn_web/tw/home/dn/transferAndConclude")
	public Call<XDNModel> FetchPromble();

}
