// Stand-in for the maker's base library (magpiex): builds a Retrofit service (Gson, RxJava3) on OkHttp.
package me.zhouzhuo810.magpiex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiUtil {
    public static <T> T createApi(Class<T> clazz, String baseUrl, int timeout, TimeUnit unit, boolean log, boolean logBody) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, unit).readTimeout(timeout, unit).writeTimeout(timeout, unit);
        if (log || logBody) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(logBody ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(logging);
        }
        return new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .baseUrl(baseUrl).build().create(clazz);
    }
}
