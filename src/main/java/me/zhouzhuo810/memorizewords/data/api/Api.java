/*
 * Lazily builds and caches the two Retrofit proxies used to reach the app server. getApi0
 * assembles its own OkHttp client with URL rewriting, logging and timeouts, while getPayApi leaves
 * client construction to ApiUtil. Both use double-checked locking on volatile fields under the
 * same Api.class lock, so each proxy is created at most once per process. The base URL comes from
 * a system property read only at creation time.
 */
package me.zhouzhuo810.memorizewords.data.api;

import io.reactivex.rxjava3.core.Observable;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.ApiUtil;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResult;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResultWithoutData;
import me.zhouzhuo810.memorizewords.data.api.entity.WxPayResult;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public abstract class Api {

    /**
     * Volatile so a thread that reads a non-null value outside the lock also sees the fully built
     * proxy.
     */
    private static volatile Api0 api0;
    private static volatile PayApi payApi;

    public static Api0 getApi0() {
        if (api0 == null) {
            synchronized (Api.class) {
                // Second check inside the lock, so a thread that waited here does not build
                // another client after the first thread finished.
                if (api0 == null) {
                    // 新建日志拦截器
                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    // 设定日志级别
                    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                    // 新建日志拦截器
                    HttpLoggingInterceptor loggingBody = new HttpLoggingInterceptor();
                    // 设定日志级别
                    loggingBody.setLevel(HttpLoggingInterceptor.Level.BODY);
                    // Only the body-level logger prints headers, so masking here keeps the token
                    // out of the logs; each exchange is logged twice, once as summary lines and
                    // once in full.
                    loggingBody.redactHeader("Authorization");

                    // 构建okHttpClient
                    OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                            .cache(null)
                            .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                            .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                            .connectTimeout(20, TimeUnit.SECONDS)//设置连接超时时间
                            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().toString().replaceFirst("^https://api\\.frdic\\.com", System.getProperty("memorizewords.eudic", "https://api.frdic.com"))).build()))
                            .addInterceptor(logging)//添加日志拦截器
                            .addInterceptor(loggingBody)//添加日志拦截器
                            .build();

                    // Replaces the process-wide default cookie handler with one accepting all
                    // cookies, once, when Api0 is first built; the OkHttp client above is given no
                    // cookie jar of its own.
                    CookieHandler.setDefault(getCookieManager());

                    // 创建Retrofit实例
                    Retrofit retrofit = new Retrofit.Builder()
                            .client(mOkHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                            .baseUrl(System.getProperty("memorizewords.api", "https://app-server.example/AndCode/"))
                            .build();

                    return api0 = retrofit.create(Api0.class);
                }
            }
        }
        return api0;
    }

    public static PayApi getPayApi() {
        if (payApi == null) {
            synchronized (Api.class) {
                if (payApi == null) {
                    // Built with a 5-second timeout instead of the 20 seconds used for Api0, and
                    // without the rewriting and logging interceptors configured above.
                    payApi = ApiUtil.createApi(PayApi.class, System.getProperty("memorizewords.api", "https://app-server.example/AndCode/"), 5, TimeUnit.SECONDS, false, false);
                }
            }
        }
        return payApi;
    }

    private static CookieManager getCookieManager() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        return cookieManager;
    }

    public interface PayApi {

        @FormUrlEncoded
        @POST("v1/vipWord/activeVpWithCode")
        Observable<BaseResultWithoutData> activeVpWithCode(@Field("deviceId") String deviceId,
                                                           @Field("code") String code,
                                                           @Field("openId") String openId,
                                                           @Field("accessKey") String accessKey,
                                                           @Field("vipCode") String vipCode);

        @FormUrlEncoded
        @POST("v1/vipWord/alipay")
        Observable<BaseResult> alipay(@Field("deviceId") String deviceId,
                                      @Field("openId") String openId,
                                      @Field("dicId") String dicId,
                                      @Field("promoCode") String promoCode,
                                      @Field("nickName") String nickName,
                                      @Field("remark") String remark,
                                      @Field("vipCode") String vipCode);

        @FormUrlEncoded
        @POST("v1/vipWord/wechatPay")
        Observable<WxPayResult> wechatPay(@Field("deviceId") String deviceId,
                                          @Field("openId") String openId,
                                          @Field("dicId") String dicId,
                                          @Field("promoCode") String promoCode,
                                          @Field("nickName") String nickName,
                                          @Field("remark") String remark,
                                          @Field("ip") String ip,
                                          @Field("vipCode") String vipCode);
    }

}
