/*
 * Declares the server endpoints as a Retrofit interface that getApi0 turns into a proxy. Each
 * method returns a cold Observable, so a request is sent only when subscribed, and again on every
 * subscription. Gson parses the JSON responses into the entity types. Most paths are relative to
 * the configured base URL; the two study-list calls give full URLs, which override it and then
 * pass through the host-rewriting interceptor.
 */
package me.zhouzhuo810.memorizewords.data.api;

import io.reactivex.rxjava3.core.Observable;

import me.zhouzhuo810.memorizewords.data.api.entity.BannerNoticeEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResult;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.OuLuBookListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.OuLuWordListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.QqAuthEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.SignResultEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.SimpleResult;
import me.zhouzhuo810.memorizewords.data.api.entity.VipLeftDayEntity;
import me.zhouzhuo810.memorizewords.data.entity.CheckUpdateEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api0 {

    /**
     * GET arguments go into the query string via toString, e.g. versionCode 123 becomes
     * versionCode=123; a null String argument is left out of the query entirely.
     */
    @GET("v1/vipWord/getVipLeftDays")
    Observable<VipLeftDayEntity> getVipLeftDays(@Query("deviceId") String deviceId,
                                                @Query("accessKey") String accessKey,
                                                @Query("appType") String appType,
                                                @Query("versionCode") long versionCode,
                                                @Query("versionName") String versionName,
                                                @Query("actName") String actName,
                                                @Query("deviceModel") String deviceModel,
                                                @Query("deviceBrand") String deviceBrand,
                                                @Query("device") String device,
                                                @Query("product") String product);

    /**
     * byHand is written as the text true or false.
     */
    @GET("v1/upgrade/checkUpdate")
    Observable<CheckUpdateEntity> checkUpdate(@Query("appType") String appType,
                                              @Query("byHand") boolean byHand,
                                              @Query("versionCode") long versionCode,
                                              @Query("deviceBrand") String deviceBrand);

    /**
     * lastCloseDate is boxed, so passing null drops the parameter, whereas a primitive argument
     * would always be sent.
     */
    @GET("v1/bannerNotice/getBannerNotice")
    Observable<BannerNoticeEntity> getBannerNotice(@Query("deviceId") String deviceId,
                                                   @Query("openId") String openId,
                                                   @Query("deviceModel") String deviceModel,
                                                   @Query("deviceBrand") String deviceBrand,
                                                   @Query("appType") String appType,
                                                   @Query("lastCloseDate") Long lastCloseDate);

    @GET("v1/onlineWord/getAllOnlineWord")
    Observable<OnlineWordEntity> getAllOnlineWord(@Query("search") String search,
                                                  @Query("appVersion") long appVersion);

    /**
     * Form-encoded POST: each field becomes a URL-encoded name=value pair in the body, and null
     * arguments are skipped just as for queries.
     */
    @FormUrlEncoded
    @POST("v1/onlineWord/addDownloadQty")
    Observable<BaseResult> addDownloadQty(@Field("onlineWordId") String onlineWordId);

    /**
     * isNight is written as true or false, so callers pass the current theme state on each
     * request.
     */
    @GET("v1/dic/getDicByType")
    Observable<DicListEntity> getDicByType(@Query("dicType") String dicType,
                                           @Query("isNight") boolean isNight);

    @FormUrlEncoded
    @POST("v1/vipWord/addOneDayVip")
    Observable<BaseResult> addOneDayVip(@Field("deviceId") String deviceId,
                                        @Field("accessKey") String accessKey,
                                        @Field("openId") String openId);

    /**
     * This login call and wxAuthLogin send the same two fields and share a response type,
     * differing only in path.
     */
    @FormUrlEncoded
    @POST("v1/vipWord/qqAuthLogin")
    Observable<QqAuthEntity> qqAuthLogin(@Field("deviceId") String deviceId,
                                         @Field("openId") String openId);

    @FormUrlEncoded
    @POST("v1/vipWord/wxAuthLogin")
    Observable<QqAuthEntity> wxAuthLogin(@Field("deviceId") String deviceId,
                                         @Field("openId") String openId);

    @FormUrlEncoded
    @POST("v1/vipWord/unregisterAccount")
    Observable<SimpleResult> unregisterAccount(@Field("deviceId") String deviceId,
                                               @Field("openId") String openId);

    /**
     * money is sent as a String, so its format is exactly what the caller passes; no number
     * conversion happens here.
     */
    @FormUrlEncoded
    @POST("v1/donateRecordWord/addDonateRecord")
    Observable<BaseResult> addDonateRecord(@Field("deviceId") String deviceId,
                                           @Field("openId") String openId,
                                           @Field("nickName") String nickName,
                                           @Field("email") String email,
                                           @Field("donateStyle") String donateStyle,
                                           @Field("money") String money,
                                           @Field("orderNo") String orderNo,
                                           @Field("note") String note,
                                           @Field("promoCode") String promoCode);

    /**
     * Like the other POSTs, every value including sha1 is supplied by the caller; nothing is
     * hashed or checked on this side.
     */
    @FormUrlEncoded
    @POST("v1/sign/wordSignCheck")
    Observable<SignResultEntity> wordSignCheck(@Field("sha1") String sha1,
                                               @Field("deviceId") String deviceId,
                                               @Field("openId") String openId,
                                               @Field("appVersion") String appVersion,
                                               @Field("appType") String appType);

    /**
     * The full URL overrides the base URL, and the Authorization value is sent exactly as given
     * per call, so any scheme prefix must already be in it; the body logger masks it.
     */
    @GET("https://api.frdic.com/api/open/v1/studylist/category")
    Observable<OuLuBookListEntity> ouLuBookList(@Header("Authorization") String authorization,
                                                @Query("language") String language);

    /**
     * bookId replaces {bookId} and is percent-encoded, so a slash in it cannot add a path segment;
     * page and page_size are strings, so the caller formats the numbers, e.g. "2" and "50".
     */
    @GET("https://api.frdic.com/api/open/v1/studylist/words/{bookId}")
    Observable<OuLuWordListEntity> ouLuWordList(@Header("Authorization") String authorization,
                                                @Path("bookId") String bookId,
                                                @Query("language") String language,
                                                @Query("page") String page,
                                                @Query("page_size") String pageSize);
}
