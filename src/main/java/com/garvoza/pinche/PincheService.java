/*
 * Declares the Retrofit endpoints for the carpool passenger flow: stations and lines, schedules
 * for a station pair and day, a coordinate lookup for a station pair, driver details, and creating
 * and reading an order. Each call returns an RxJava Observable, so a request goes out only when it
 * is subscribed to. Every reply except getWeilanInfo's is wrapped in EmResult2.
 */
package com.garvoza.pinche;

import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.Station;
import com.evterel.component.result.EmResult2;
import com.garvoza.pinche.entity.AirLine;
import com.garvoza.pinche.entity.BanciResult;
import com.garvoza.pinche.entity.PincheOrder;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PincheService {
    /**
     * The ids are boxed Longs, so a caller may pass null, and Retrofit then leaves that query
     * parameter out.
     */
    @GET("/api/v1/carpool/passenger/coordinate/getCoordinates")
    Observable<WeilanResult> getWeilanInfo(@Query("startStationId") Long startStationId,
                                           @Query("endStationId") Long endStationId);

    /**
     * The id fills the {id} segment of the path.
     */
    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long id);

    @GET("/api/v1/carpool/passenger/station")
    Observable<EmResult2<List<Station>>> getStations();

    @GET("/api/v1/carpool/passenger/line")
    Observable<EmResult2<List<AirLine>>> getAirLines();

    /**
     * Both ids are primitive, so they are always sent; a null day is dropped from the query.
     */
    @GET("/api/v1/carpool/passenger/schedule")
    Observable<EmResult2<List<BanciResult>>> getBanciInfo(@Query("startStationId") long startStationId,
                                                          @Query("endStationId") long endStationId,
                                                          @Query("day") String day);

    /**
     * Sent as a form-encoded body. couponId is the only boxed number, so passing null omits the
     * coupon field; null strings are omitted the same way.
     */
    @FormUrlEncoded
    @POST("/api/v1/carpool/passenger/order")
    Observable<EmResult2<Long>> createOrder(@Field("timeSlotId") long timeSlotId,
                                            @Field("startStationId") long startStationId,
                                            @Field("endStationId") long endStationId,
                                            @Field("ticketNumber") long ticketNumber,
                                            @Field("passengerPhone") String passengerPhone,
                                            @Field("companyId") long companyId,
                                            @Field("orderAddress") String orderAddress,
                                            @Field("orderRemark") String orderRemark,
                                            @Field("couponId") Long couponId,
                                            @Field("channelAlias") String channelAlias);

    /**
     * Fetches a single order by its id, sent as a query parameter.
     */
    @GET("/api/v1/carpool/passenger/order/queryOne")
    Observable<EmResult2<PincheOrder>> getOrderInfo(@Query("orderId") long orderId);
}
