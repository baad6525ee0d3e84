/*
 * Declares the Retrofit endpoints this module calls on the backend: company and location lookups,
 * order cancellation, payment, and SMS-based passenger login. Each method returns an RxJava 1
 * Observable of an EmResult2 envelope. As the activities show, callers build the service with
 * ApiManager.createApi and unwrap the payload with HttpResultFunc2 before subscribing. GET methods
 * put their arguments in query parameters or path segments, while the @FormUrlEncoded POST methods
 * send them as form fields. The interface holds no state, so each call builds its own request.
 */
package com.evterel.common;

import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.CancelReason;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.PayType;
import com.evterel.common.entity.WeiYueJin;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.Consumer;
import com.evterel.component.result.EmResult2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CommonService {
    //获取当前位置公司信息
    @GET("/api/v1/public/system/company/enclosure")
    Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adcode") String adcode,
                                                      @Query("citycode") String citycode,
                                                      @Query("lat") String lat,
                                                      @Query("lng") String lng);

    //获取公司广告信息
    @GET("/api/v1/public/sales/advertisement/app/list")
    Observable<EmResult2<List<AdvInfo>>> getAdvInfo(@Query("companyId") String companyId);

    //获取公司服务项目
    @GET("/api/v1/public/system/passenger/company_service")
    Observable<EmResult2<List<HomeInfo>>> getHomeInfo(@Query("companyId") String companyId);

    //获取取消订单引导理由
    @GET("/api/v1/public/article/tag/byOrderId/{orderId}")
    Observable<EmResult2<List<CancelReason>>> cancelReason(@Path("orderId") long orderId,
                                                           @Query("scene") int scene);

    //获取司机位置
    @GET("/api/v1/public/driver/locatoin")
    Observable<EmResult2<DriverLoc>> getDriverLoc(@Query("driverId") Long driverId,
                                                  @Query("orderType") String orderType,
                                                  @Query("companyId") Long companyId);

    //获取未完成订单
    @GET("/api/v1/public/passenger/running/orders")
    Observable<EmResult2<List<QuanoraBaseOrder>>> getRunningOrders(@Query("serviceType") String serviceType);

    //获取违约金
    @GET("/api/v1/public/order/cancel/fee")
    Observable<EmResult2<WeiYueJin>> getWeiyuejin(@Query("orderId") Long orderId);

    //取消订单
    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId,
                                        @Field("memo") String memo);

    //获取支付方式
    @GET("/api/v1/public/system/config/payment")
    Observable<EmResult2<PayType>> getPayType();

    @FormUrlEncoded
    @POST("/api/v1/public/pay/order")
    Observable<EmResult2<Object>> payOrder(@Field("channel") String payType,
                                           @Field("id") long orderId);

    /**
     * Sends all six values as strings in a form body, including companyId, which other methods
     * here take as Long or as a query parameter. The Object payload means callers only learn
     * success or failure from the envelope.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/app/captcha/send_sms")
    Observable<EmResult2<Object>> sendSms(@Field("code") String code,
                                          @Field("phone") String phone,
                                          @Field("random") String random,
                                          @Field("type") String type,
                                          @Field("userType") String userType,
                                          @Field("companyId") String companyId);

    /**
     * The Java parameter code travels under the field name smsCode, and randomStr and random are
     * separate fields. Device identifiers and coordinates are sent as strings, and a successful
     * reply carries a Consumer.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/login/passenger/login")
    Observable<EmResult2<Consumer>> login(@Field("companyId") String companyId,
                                          @Field("channel") String channel,
                                          @Field("phone") String phone,
                                          @Field("smsCode") String code,
                                          @Field("randomStr") String randomStr,
                                          @Field("random") String random,
                                          @Field("mac") String mac,
                                          @Field("imei") String imei,
                                          @Field("imsi") String imsi,
                                          @Field("longitude") String longitude,
                                          @Field("latitude") String latitude,
                                          @Field("loginType") String loginType,
                                          @Field("city") String city);
}
