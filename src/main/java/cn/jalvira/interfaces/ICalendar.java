/*
 * Retrofit declaration for policy notices. They are fetched either within a starttime to endtime
 * window of long values or by startrow and rowcount paging, and both yield a List of
 * ImsPolicyNotify.
 */
package cn.jalvira.interfaces;

import cn.jalvira.model.ImsPolicyNotify;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ICalendar {
    /**按时间段获取政策通知*/
    @GET("v1/policy")
    Call<List<ImsPolicyNotify>> FetchPolicyNotifyList(@Query("starttime") long starttime, @Query("endtime") long endtime);

    /**分页获取政策通知*/
    @GET("v1/policy/getProjectCalendarList")
    Call<List<ImsPolicyNotify>> FetchPolicyNewNotifyList(@Query("startrow") int startrow, @Query("rowcount") int rowcount);
}
