package cn.jalvira.interfaces;

import cn.jalvira.model.RegisterAreaModel;
import cn.jalvira.model.XDNModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 整个项目的接口访问集合，路径地址相同的接口按照模块以步骤命名
 */
public interface IJNXDNResource {
    /**
     * 获取底部问题个数
     */
    @GET("dn/promble/count")
    Call<XDNModel> FetchPromble();


    /**
     * 获取注册时的地区
     */
    @GET("dn/getRegionCode")
    Call<RegisterAreaModel> getRegisterArea();

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("dn/app/register")
    Call<XDNModel> register(@Field("token") String token, @Field("type") String type);

    /**
     * 更改密码
     */
    @FormUrlEncoded
    @POST("dn/app/updatePwd")
    Call<XDNModel> updatePwd(@Field("token") String token, @Field("type") String type);


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("dn/app/login")
    Call<XDNModel> Login(@Field("token") String token, @Field("type") String type);

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("dn/app/retrievePwd")
    Call<XDNModel> retrievePwd(@Field("token") String token, @Field("type") String type);


    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("dn/app/getCode")
    Call<XDNModel> getCode(@Field("token") String token, @Field("type") String type);

    /**
     * 获取外部应用传输的用户登录信息
     */
    @FormUrlEncoded
    @POST("dn/app/loginJisopen")
    Call<XDNModel> LoginJisopen(@Field("token") String token, @Field("type") String type);

}
