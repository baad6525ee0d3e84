/*
 * Declares the Retrofit endpoints for a city-line bus service and an online-taxi service, each
 * returning an RxJava Observable of an EmResult2 wrapper around the parsed body. The city-line
 * flow runs from the station list and per-day schedule queries, through schedule details and order
 * creation, to order lookup, payment, cancellation and driver lookup. The taxi side creates
 * orders, quotes a budget, finds a company by location and fetches its business configuration.
 * With the RxJava call adapter, a request is only sent when the Observable is subscribed.
 */
package com.quanora.cityline;

import com.evterel.component.result.EmResult2;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.BusinessResult;
import com.quanora.cityline.entity.CitylineOrder;
import com.quanora.cityline.entity.CompanyResult;
import com.quanora.cityline.entity.DriverInfo;
import com.quanora.cityline.entity.LineInfo;
import com.quanora.cityline.entity.Station;
import com.quanora.cityline.entity.WeilanResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;

public interface CitylineService {


    @GET("/api/v1/bus/city/schedule/query")
    Observable<EmResult2<List<LineInfo>>> getBanciInfo(@Query("day") String date,
                                                       @Query("startStationId") long startStationId,
                                                       @Query("endStationId") long endStationId);


    @GET("/api/v1/bus/city/station/list")
    Observable<EmResult2<List<Station>>> getStationList();

    @FormUrlEncoded
    @POST("/api/v1/bus/city/order/save")
    Observable<EmResult2<Long>> createOrder(@Field("bookTime") long bookTime,
                                            @Field("channelAlias") String channelAlias,
                                            @Field("companyId") long companyId,
                                            @Field("companyName") String companyName,
                                            @Field("couponId") Long couponId,
                                            @Field("endStationId") long endStationId,
                                            @Field("orderAddress") String orderAddress,
                                            @Field("orderRemark") String orderRemark,
                                            @Field("passengerId") long passengerId,
                                            @Field("passengerName") String passengerName,
                                            @Field("passengerPhone") String passengerPhone,
                                            @Field("scheduleId") long scheduleId,
                                            @Field("startStationId") long startStationId,
                                            @Field("ticketNumber") int ticketNumber
    );

    /**
     * A null orderId is dropped from the query string rather than sent as a value.
     */
    @GET("/api/v1/public/queryCityLineOrder")
    Observable<EmResult2<CitylineOrder>> getTaxiOrder(@Query("orderId") Long orderId);

    /**
     * Takes a schedule id together with the same start and end station pair that the schedule
     * query uses.
     */
    @GET("/api/v1/bus/city/schedule/querySchedule")
    Observable<EmResult2<WeilanResult>> getWeilaninfo(@Query("scheduleId") long scheduleId,
                                                      @Query("startStationId") long startStationId,
                                                      @Query("endStationId") long endStationId);

    /**
     * Pays the order with the given id through the named channel.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/pay/order")
    Observable<EmResult2<Object>> payOrder(@Field("channel") String channel,
                                           @Field("id") long id
    );

    /**
     * Sends the order id together with a free-text memo.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId,
                                              @Field("memo") String memo);


    /**
     * The driver id is substituted into the {id} segment of the path; Retrofit rejects a null path
     * value with an exception instead of sending the request.
     */
    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long driverId);


    /**
     * Unlike createOrder, couponId here is a primitive long, so a coupon value is always sent.
     */
    @FormUrlEncoded
    @POST("/api/v1/taxi_online/order/create")
    Observable<EmResult2<Long>> createTaxiOrder(
            @Field("bookTime") long bookTime,
            @Field("budgetFee") double budgetFee,
            @Field("businessId") long businessId,
            @Field("channelAlias") String channelAlias,
            @Field("companyId") long companyId,
            @Field("couponId") long couponId,
            @Field("modelId") long modelId,
            @Field("passengerId") long passengerId,
            @Field("passengerName") String passengerName,
            @Field("orderAddress") String orderAddress,
            @Field("serviceType") String serviceType,
            @Field("passengerPhone") String passengerPhone);


    /**
     * All parameters are boxed, so any that are null are omitted from the query instead of
     * failing.
     */
    @GET("/api/v1/taxi_online/order/budget")
    Observable<EmResult2<BudgetBean>> queryPrice(@Query("businessId") Long businessId,
                                                 @Query("companyId") Long companyId,
                                                 @Query("distance") Double lineDistance,
                                                 @Query("modelId") Long modelId,
                                                 @Query("time") Long time);



    /**
     * Coordinates and region codes are sent as strings, exactly as the caller formats them.
     */
    @GET("/api/v1/public/system/company/enclosure")
    Observable<EmResult2<CompanyResult>> getCompanyInfo(@Query("adCode") String adCode,
                                                        @Query("cityCode") String cityCode,
                                                        @Query("lat") String lat,
                                                        @Query("lng") String lng);
    @Streaming
    @GET("/api/v1/taxi_online/business_config/get/{companyId}")
    Observable<EmResult2<BusinessResult>> getBusiness(@Path("companyId") Long companyId);



}
