package com.quanora.zhuanche;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.result.EmResult2;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.DriverInfo;
import com.quanora.zhuanche.entity.NearDriver;
import com.quanora.zhuanche.entity.ZhuancheConfig;
import com.quanora.zhuanche.entity.ZhuancheOrder;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit endpoints of the private-car ("special") business. Paths start with "/", so they
 * resolve from the host root. The server reads form and query values by the annotation names, so
 * the callers' positional order is what decides which field a value lands in; the parameter names
 * here are the fields' meanings.
 */
public interface ZhuancheService {

    /**
     * passengerDistance: the range, in metres, of the nearby-car search.
     */
    @GET("/api/v1/taxi_online/config/app/get")
    Observable<EmResult2<ZhuancheConfig>> getRangeConfig();

    @GET("/api/v1/public/driver/ranges")
    Observable<EmResult2<List<NearDriver>>> getNearDriver(@Query("lat") Double lat,
                                                          @Query("lng") Double lng,
                                                          @Query("range") Double range,
                                                          @Query("companyId") Long companyId,
                                                          @Query("serviceType") String serviceType,
                                                          @Query("count") int count);

    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long driverId);

    @GET("/api/v1/taxi_online/order/get/{id}")
    Observable<EmResult2<ZhuancheOrder>> getTaxiOrder(@Path("id") Long orderId);

    /**
     * The first twelve fields are those of the same endpoint in CitylineService. bookTime is in
     * seconds; orderAddress is the JSON list of the trip's points (type 1 start, 3 end, with
     * address, latitude, longitude, sort). The device's identifiers and last known position
     * follow; book is true for an order booked for a later time.
     */
    @FormUrlEncoded
    @POST("/api/v1/taxi_online/order/create")
    Observable<EmResult2<Long>> createTaxiOrder(@Field("bookTime") long bookTime,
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
                                                @Field("passengerPhone") String passengerPhone,
                                                @Field("mac") String mac,
                                                @Field("imei") String imei,
                                                @Field("imsi") String imsi,
                                                @Field("locAddress") String locAddress,
                                                @Field("locLng") double locLng,
                                                @Field("locLat") double locLat,
                                                @Field("book") boolean book);

    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId,
                                              @Field("memo") String memo);

    /**
     * The company serving the place; every value RSA-encrypted (see ZhuancheModel.queryCompany).
     */
    @GET("/api/v1/public/system/company/enclosure")
    Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adcode") String adcode,
                                                      @Query("citycode") String citycode,
                                                      @Query("lat") String lat,
                                                      @Query("lng") String lng);

    @GET("/api/v1/taxi_online/business_config/get/{companyId}")
    Observable<EmResult2<BusinessResult>> getBusiness(@Path("companyId") Long companyId);

    /**
     * The price estimate of a trip with a car model: distance in metres, time (the driving time)
     * in seconds.
     */
    @GET("/api/v1/taxi_online/order/budget")
    Observable<EmResult2<BudgetBean>> queryPrice(@Query("businessId") Long businessId,
                                                 @Query("companyId") Long companyId,
                                                 @Query("distance") Double distance,
                                                 @Query("modelId") Long modelId,
                                                 @Query("time") Long time);

    /**
     * payMode is "PRE_PAY_MENT" for paying the estimate before the trip, empty for the fare.
     */
    @FormUrlEncoded
    @POST("/api/v1/public/pay/order")
    Observable<EmResult2<Object>> payOrder(@Field("channel") String channel,
                                           @Field("id") long id,
                                           @Field("payMode") String payMode);
}
