/*
 * Retrofit interface for the taxi backend. Each method maps to one HTTP endpoint and returns an
 * RxJava Observable that emits the response body parsed into an EmResult2 wrapping the typed
 * payload.
 */
package com.quanora.taxi;

import com.evterel.component.result.EmResult2;
import com.quanora.taxi.entity.DriverInfo;
import com.quanora.taxi.entity.NearDriver;
import com.quanora.taxi.entity.TaxiConfig;
import com.quanora.taxi.entity.TaxiOrder;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TaxiService {

    @GET("/api/v1/taxi_online/config/app/get")
    Observable<EmResult2<TaxiConfig>> getRangeConfig();

    @GET("/api/v1/public/driver/ranges")
    Observable<EmResult2<List<NearDriver>>> getNearDriver(@Query("lat") Double lat,
                                                          @Query("lng") Double lng,
                                                          @Query("range") Double range,
                                                          @Query("companyId") Long companyId,
                                                          @Query("serviceType") String serviceType, @Query("count") int count);

    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long driverId);

    @GET("/api/v1/taxi/normal/order/{id}")
    Observable<EmResult2<TaxiOrder>> getTaxiOrder(@Path("id") Long orderId);

    /**
     * Values go out as form fields under the exact keys in the annotations, spellings included,
     * and Retrofit skips any field whose value is null.
     */
    @FormUrlEncoded
    @POST("/api/v1/taxi/normal/order")
    Observable<EmResult2<Long>> createTaxiOrder(
            @Field("channelAlias") String channelAlias, //渠道号
            @Field("endAddress")String endAddress,
            @Field("endDetalAddress")String endDetalAddress,
            @Field("endLat")Double endLat,
            @Field("endLng")Double endLng,
            @Field("startAddress")String startAddress,
            @Field("startDetalAddress")String startDetalAddress,
            @Field("startLat")Double startLat,
            @Field("startLng")Double startLng
    );

    /**
     * The payload is typed Object, so callers can rely only on the EmResult2 wrapper itself.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId, @Field("memo") String memo);
}
