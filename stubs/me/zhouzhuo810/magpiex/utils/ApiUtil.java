// Stand-in for the magpiex base library's ApiUtil: a Retrofit service (Gson, RxJava 3) on OkHttp.
package me.zhouzhuo810.magpiex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtil {
    /** logBasic and logBody add OkHttp logging at those levels. */
    public static <T> T createApi(Class<T> clazz, String baseUrl, int timeout, TimeUnit unit, boolean logBasic, boolean logBody) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .writeTimeout(timeout, unit);
        if (logBasic) {
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        }
        if (logBody) {
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return new Retrofit.Builder()
                .client(client.build())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(clazz);
    }
}
