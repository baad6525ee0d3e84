/*
 * Declares the Retrofit HTTP endpoints that the rental screens call: listing, creating, reading
 * and updating a passenger's car-use applications, and reading rental orders, driver details and
 * company info. It also declares order cancel and order payment calls. Each method returns an
 * RxJava Observable that wraps the server reply in EmResult2, with the payload type as its
 * parameter. GET calls carry their arguments as query or path values, while the POST and PUT calls
 * send form-encoded fields. In this document, ApplyListActivity pages through applyList, and
 * ApplyDetailActivity uses applyDetail and updateApply.
 */
package com.garvoza.rentcar;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.result.EmResult2;
import com.garvoza.rentcar.entity.DriverInfo;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Callers get an implementation from ApiManager.createApi with Config.HOST. The request goes out
 * when the returned Observable is subscribed, so the screens choose threads with subscribeOn and
 * observeOn. The status field of updateApply is sent under the name "statue" exactly as declared.
 */
public interface RentcarService {


    /**
     * 分页查询乘客的申请单列表
     */
    @GET(value = "/api/v1/rental/rental_apply/passenger/list")
    Observable<EmResult2<List<UseCarApply>>> applyList(@Query(value = "page") int page,
                                                       @Query(value = "size") int size);

    /**
     * 申请用车
     * applyUseCar();
     */

    @FormUrlEncoded
    @POST(value = "/api/v1/rental/rental_apply/passenger/save")
    Observable<EmResult2<Long>> applyUseCar(@Field(value = "contactPhone") String contactPhone,
                                            @Field(value = "contacts") String contacts,
                                            @Field(value = "endAddress") String endAddress,
                                            @Field(value = "endLatitude") Double endLatitude,
                                            @Field(value = "endLongitude") Double endLongitude,
                                            @Field(value = "passengerId") Long passengerId,
                                            @Field(value = "serverNumber") Integer serverNumber,
                                            @Field(value = "serverTime") Long serverTime,
                                            @Field(value = "startAddress") String startAddress,
                                            @Field(value = "startLatitude") Double startLatitude,
                                            @Field(value = "startLongitude") Double startLongitude,
                                            @Field(value = "channelAlias") String channelAlias);

    /**
     * 用车申请详情
     * applyId
     */
    @GET(value = "/api/v1/rental/rental_apply/passenger/get/{id}")
    Observable<EmResult2<UseCarApply>> applyDetail(@Path(value = "id") Long id);

    /**
     * 修改用车申请状态
     */
    @FormUrlEncoded
    @PUT(value = "/api/v1/rental/rental_apply/passenger/update")
    Observable<EmResult2<Object>> updateApply(@Field(value = "id") Long id,
                                              @Field(value = "statue") Integer statue,
                                              @Field(value = "version") int version);

    /**
     * Fetches one rental order, with the order id filled into the path segment.
     */
    @GET(value = "/api/v1/rental/passenger/order/{id}")
    Observable<EmResult2<RentalOrder>> getBaocheOrder(@Path(value = "id") Long id);

    /**
     * Fetches a driver's details by id from the public driver path.
     */
    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path(value = "id") Long id);

    //取消订单
    @FormUrlEncoded
    @POST("/api/v1/public/order/cancel")
    Observable<EmResult2<Object>> cancelOrder(@Field(value = "orderId") Long orderId,
                                              @Field(value = "memo") String cause);

    /**
     * Looks up company info for a location given as four strings. Retrofit leaves out any query
     * parameter whose value is null.
     */
    @GET("/api/v1/public/system/company/enclosure")
    Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adcode") String adcode,
                                                        @Query("citycode") String citycode,
                                                        @Query("lat") String lat,
                                                        @Query("lng") String lng);

    //支付订单
    @FormUrlEncoded
    @POST("/api/v1/public/pay/order")
    Observable<EmResult2<Object>> payOrder(@Field(value = "channel") String channel,
                                                 @Field(value = "id") long id);


}
