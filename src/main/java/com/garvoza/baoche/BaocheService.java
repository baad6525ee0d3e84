/*
 * Declares the Retrofit endpoints for chartered-trip applications, chartered orders, payment,
 * company lookup and driver lookup, each returning an RxJava Observable that wraps the server
 * reply in EmResult2. GET calls put their arguments into the URL path or query string, while the
 * POST and PUT calls are form-encoded, so every argument becomes a named form field. With the
 * usual RxJava call adapter, a request is sent only when the returned Observable is subscribed.
 */
package com.garvoza.baoche;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.result.EmResult2;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.entity.DriverInfo;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface BaocheService {

    /**
     * The application id is put into the {id} path segment, so a null id cannot form a valid URL.
     */
    @GET("/api/v1/chartered/chartered_apply/passenger/get/{id}")
    Observable<EmResult2<UseCarApply>> applyDetail(@Path("id") Long applyId);

    /**
     * Paging is passed as the "page" and "size" query parameters; both are primitive ints, so both
     * are always sent.
     */
    @GET("/api/v1/chartered/chartered_apply/passenger/list")
    Observable<EmResult2<List<UseCarApply>>> applyList(@Query("page") int page, @Query("size") int size);

    /**
     * Retrofit leaves out any form field whose boxed argument is null, so a caller can omit
     * optional fields such as the coordinates by passing null.
     */
    @FormUrlEncoded
    @POST("/api/v1/chartered/chartered_apply/passenger/save")
    Observable<EmResult2<Long>> applyUseCar(@Field("contactPhone") String contactPhone,
                                            @Field("contacts") String contacts,
                                            @Field("endAddress") String endAddress,
                                            @Field("endLatitude") Double endLatitude,
                                            @Field("endLongitude") Double endLongitude,
                                            @Field("passengerId") Long passengerId,
                                            @Field("serverNumber") Integer serverNumber,
                                            @Field("serverTime") Long serverTime,
                                            @Field("startAddress") String startAddress,
                                            @Field("startLatitude") Double startLatitude,
                                            @Field("startLongitude") Double startLongitude,
                                            @Field("channelAlias") String channelAlias);

    /**
     * The cause argument goes out under the form key "memo".
     */
    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId,
                                                @Field("memo") String cause);


    /**
     * The order id fills the {id} path segment in the same way as applyDetail.
     */
    @GET("/api/v1/chartered/passenger/order/{id}")
    Observable<EmResult2<BaocheOrder>> getBaocheOrder(@Path("id") Long orderId);

    /**
     * The payWay argument is sent under the key "channel" and orderId under "id"; orderId is a
     * primitive long and is always present.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/pay/order")
    Observable<EmResult2<Object>> payOrder(@Field("channel")String payWay, @Field("id")long orderId);

    /**
     * All four location values are sent as strings, and any null one is dropped from the query
     * string.
     */
    @GET("/api/v1/public/system/company/enclosure")
    Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adcode") String adcode,
                                                      @Query("citycode") String citycode,
                                                      @Query("lat") String lat,
                                                      @Query("lng") String lng);

    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long driverId);


    /**
     * The form keys are "id", "statue" and "version", exactly as spelled here; version is a
     * primitive int, so it is always sent.
     */
    @FormUrlEncoded
    @PUT("/api/v1/chartered/chartered_apply/passenger/update")
    Observable<EmResult2<Object>> updateApply(@Field("id") Long id,
                                              @Field("statue") Integer statue,
                                              @Field("version") int version);
}
