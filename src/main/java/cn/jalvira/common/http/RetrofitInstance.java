/*
 * Builds Retrofit instances for a given base URL on one of two shared OkHttpClients. One is a
 * default client with 30-second timeouts; the other is an upload client derived from it with
 * 120-second read and write timeouts. Each public getter builds a new Retrofit, while each client
 * is created lazily once and reused. Because the upload client comes from newBuilder, it shares
 * the default client's connection pool and dispatcher.
 */
package cn.jalvira.common.http;

import android.os.Handler;
import android.os.Looper;

import cn.jalvira.utils.Cmd;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 各服务器地址的 Retrofit 实例。应答体由 Gson 转换：Call<Object> 的 JSON 数组得到 ArrayList，
 * JSON 对象得到 LinkedTreeMap（HttpCallBack 据此分派）。地址必须以 "/" 结尾。
 */
public class RetrofitInstance {

    // 普通接口的超时（秒）
    private static final int TIMEOUT = 30;
    // 图片、文件上传的超时（秒）
    private static final int TIMEOUT_UPLOAD = 120;

    // 回调在主线程执行：各回调直接更新界面
    static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler is created for each callback. Posting to the main looper runs
            // callbacks on the UI thread, in the order they were posted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private static OkHttpClient m_client;
    private static OkHttpClient m_clientUpload;

    /**
     * Synchronized, so two threads calling at the same moment cannot both see null and each build
     * a client.
     */
    private static synchronized OkHttpClient GetClient() {
        if (m_client == null) {
            m_client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return m_client;
    }

    private static synchronized OkHttpClient GetUploadClient() {
        if (m_clientUpload == null) {
            // newBuilder keeps the default 30-second connect timeout and changes only the read and
            // write limits, so an upload may wait up to 120 seconds on a single read or write.
            m_clientUpload = GetClient().newBuilder()
                    .readTimeout(TIMEOUT_UPLOAD, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_UPLOAD, TimeUnit.SECONDS)
                    .build();
        }
        return m_clientUpload;
    }

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException for a URL whose path lacks the
     * trailing slash. MAIN_THREAD only affects calls run with enqueue; execute returns on the
     * calling thread.
     */
    private static Retrofit Build(String url, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
    }

    /**
     * 默认的接口服务器 Cmd.HttpUrl
     */
    public static Retrofit GetRetrofitInstance() {
        return Build(Cmd.HttpUrl, GetClient());
    }

    public static Retrofit GetRetrofitInstance(String url) {
        return Build(url, GetClient());
    }

    /**
     * 网页服务器（Cmd.HttpWebUrl）
     */
    public static Retrofit GetRetrofitInstanceWeb(String url) {
        return Build(url, GetClient());
    }

    /**
     * 图片上传服务器，上传用较长的超时
     */
    public static Retrofit GetRetrofitInstanceImage(String url) {
        return Build(url, GetUploadClient());
    }

    /**
     * 新动能平台（Cmd.HttpXDNUrls）
     */
    public static Retrofit GetXDNRetrofitInstance(String url) {
        return Build(url, GetClient());
    }

    /**
     * 新动能统计（Cmd.HttpXDNUrl）
     */
    public static Retrofit GetXDN1RetrofitInstance(String url) {
        return Build(url, GetClient());
    }
}
