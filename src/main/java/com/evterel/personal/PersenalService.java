/*
 * Declares the Retrofit endpoints of the passenger's personal area: wallet balance and flow,
 * identity verification, orders, recharge, profile edits, notices, coupons, invoices and an upload
 * token. Each method returns a cold RxJava Observable, so no request is sent until a caller
 * subscribes, as BalanceRechargeActivity does for recharge on an IO scheduler. Several methods
 * share the app/passenger POST path and differ only in the fields they send; each of them carries
 * version and id.
 */
package com.evterel.personal;

import com.evterel.component.result.EmResult2;
import com.evterel.personal.entity.CouonListBean;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.entity.InvoiceRecordResult;
import com.evterel.personal.entity.MoneyListResult;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.entity.NoticeListResult;
import com.evterel.personal.entity.NoticeNumberResult;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.entity.RechargeResult;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PersenalService {

    /**
     * A leading slash makes Retrofit resolve the path from the host root, while paths without it
     * resolve relative to the base URL's path; the two forms reach the same place only when the
     * base URL has no path of its own.
     */
    @GET("/api/v1/public/passenger/finance/{passengerId}")
    Observable<MyMoneyBeanResult> finance(@Path("passengerId") Long passengerId);

    /**
     * Paged; Retrofit leaves a null page or size out of the query string rather than sending it
     * empty.
     */
    @GET("/api/v1/public/passenger/flowing")
    Observable<MoneyListResult> flowingList(@Query("passengerId") Long passengerId,
                                            @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Form-encoded save of real-name data; the two image fields are sent as plain strings, not as
     * uploaded files.
     */
    @FormUrlEncoded
    @POST("api/v1/public/passenger_authentication/save")
    Observable<Object> registration(@Field("passengerId") long passengerId,
                                    @Field("name") String name, @Field("idCard") String idCard,
                                    @Field("idCardFont") String idCardFont, @Field("idCardBack") String idCardBack);

    @GET("api/v1/public/passenger_authentication/get/{passengerId}")
    Observable<Object> isConfirmed(@Path("passengerId") long passengerId);

    @GET("api/v1/public/orders")
    Observable<MyOrderResult> getOrders(@Query("page") Integer page,
                                        @Query("size") Integer size);

    /**
     * Form-encoded, so fee goes out as the text of the double, e.g. 100 becomes 100.0. The channel
     * picks the payment app; BalanceRechargeActivity passes CHANNEL_APP_WECHAT or CHANNEL_APP_ALI
     * and reads the reply's data to match.
     */
    @FormUrlEncoded
    @POST("api/v1/public/recharge")
    Observable<RechargeResult> recharge(@Field("channel") String channel,
                                        @Field("fee") double fee,
                                        @Field("passengerId") long passengerId);


    @GET("api/v1/public/info/passenger/{passengerId}")
    Observable<EmResult2<PassengerInfoResult>> getPassengerInfo(@Path("passengerId") Long passengerId);

    /**
     * Multipart variant of the profile update: version and id travel as their own parts next to
     * the image part.
     */
    @Multipart
    @POST("api/v1/public/app/passenger")
    Observable<EmResult2<Object>> passengerHeadInfo(@Part("version") int version,
                                                    @Part("id") long id,
                                                    @Part MultipartBody.Part avater);

    @GET("/api/v1/public/notice/passenger/notices")
    Observable<NoticeListResult> noticesList(@Query("page") Integer page,
                                             @Query("size") Integer size);

    @GET("api/v1/public/notice/passenger/unread")
    Observable<NoticeNumberResult> unreadMsgNum();

    @GET("api/v1/public/qny_token")
    Observable<QiNiuYunTokenResult> getQiNiuYunToken();

    /**
     * Same endpoint as passengerHeadInfo, changeUrgent and upHeadPhoto; only the form fields
     * differ, here name and sex.
     */
    @FormUrlEncoded
    @POST("api/v1/public/app/passenger")
    Observable<EmResult2<Object>> changeName(@Field("version") int version,
                                             @Field("id") long passengetId,
                                             @Field("name") String name,
                                             @Field("sex") int sex);

    @FormUrlEncoded
    @POST("api/v1/public/app/passenger")
    Observable<EmResult2<Object>> changeUrgent(@Field("version") int version,
                                               @Field("id") long passengetId,
                                               @Field("urgentName") String urgentName,
                                               @Field("urgentPhone") String urgentPhone);

    /**
     * status and serviceType may be null, in which case Retrofit drops those parameters; page and
     * size are primitives and are always sent.
     */
    @GET("api/v1/public/sales/coupon/list")
    Observable<EmResult2<List<CouonListBean>>> couponList(@Query("passengerId") long id,
                                                          @Query("page") int page,
                                                          @Query("size") int size,
                                                          @Query("status") Integer status,
                                                          @Query("serviceType") String serviceType);

    @GET("api/v1/public/invoice_orders")
    Observable<InvoiceListResult> invoiceOrders(@Query("serviceType") String serviceType,
                                                @Query("page") Integer page,
                                                @Query("size") Integer size);


    @GET("api/v1/public/finance/order_invoice/passenger")
    Observable<InvoiceRecordResult> invoiceRecord(@Query("page") Integer page,
                                                  @Query("size") Integer size);

    /**
     * orderIds is a single string, so a caller with several orders must join them itself before
     * the call.
     */
    @FormUrlEncoded
    @POST("api/v1/public/finance/order_invoice/save")
    Observable<EmResult2<Object>> invoiceSave(@Field("invoiceRise") String invoiceRise,
                                              @Field("email") String email,
                                              @Field("invoiceType") int invoiceType,
                                              @Field("dutyParagraph") String dutyParagraph,
                                              @Field("orderIds") String orderIds,
                                              @Field("remark") String remark,
                                              @Field("passengerId") long passengerId);

    @GET("api/v1/public/recharge_configure")
    Observable<RechargeConfig> rechargeConfigure();

    /**
     * Sends the avatar as a string field rather than as a file part, unlike passengerHeadInfo.
     */
    @FormUrlEncoded
    @POST("api/v1/public/app/passenger")
    Observable<EmResult2<Object>> upHeadPhoto(@Field("avatar") String avatar,
                                              @Field("id") long id,
                                              @Field("version") int version);

}
