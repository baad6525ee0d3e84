/*
 * Declares the bus passenger HTTP endpoints as a Retrofit interface in which each method returns
 * an RxJava Observable wrapping the server's EmResult2 envelope. Callers such as
 * ALineDetailActivity build it through ApiManager with Config.HOST, unwrap the envelope with
 * HttpResultFunc2 and subscribe on the io scheduler. A request is sent only when its Observable is
 * subscribed.
 */
package com.garvoza.dzbus;

import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.Station;
import com.evterel.component.result.EmResult2;
import com.garvoza.dzbus.entity.AirportLineBean;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.QueryBusListBean;
import com.garvoza.dzbus.entity.StationBean;

import java.util.ArrayList;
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
 * Most paths start with a slash, so under Retrofit rules they resolve from the host root. The path
 * of getLineDetailByLineId has no slash and is appended to any path in the base URL.
 */
public interface BusService {

    //查询车次下所有站点
    @GET("api/v1/bus/country/passenger/station/queryByLineId")
    Observable<EmResult2<ArrayList<StationBean>>> getLineDetailByLineId(@Query("lineId") long lineId);

//    修改常用线路状态
    @FormUrlEncoded
    @PUT("/api/v1/bus/country/passenger/line_collect/update")
    Observable<EmResult2<List<AirportLineBean>>> collectUpdate(@Field("lineCollectId") Long id);

    //    热门线路列表
    @GET("/api/v1/bus/country/passenger/line")
    Observable<EmResult2<List<AirportLineBean>>> getHotLines();

    //    常用路线
    @GET("/api/v1/bus/country/passenger/line_collect/list")
    Observable<EmResult2<List<AirportLineBean>>> getCollectLines();

    /**
     * The id is a String that is URL-encoded into the path, and ALineDetailActivity passes its
     * "id" intent extra here unchanged.
     */
    @GET("/api/v1/bus/country/passenger/line/{id}")
    Observable<EmResult2<LineDetailBean>> getLineDetail(@Path("id") String id);

    @GET("/api/v1/bus/country/passenger/station")
    Observable<EmResult2<List<Station>>> getStations();

    @GET("/api/v1/public/driver/get/{id}")
    Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long id);

    /**
     * Retrofit leaves a null orderId out of the query string rather than sending it.
     */
    @GET("/api/v1/bus/country/passenger/order/queryOne")
    Observable<EmResult2<BusOrder>> getBusOrder(@Query("orderId") Long id);

    //    查询站点间可用线路
    @GET("/api/v1/bus/country/passenger/line/queryByStationId")
    Observable<EmResult2<List<Busline>>> getBusLine(@Query("startStationId") long startStationId, @Query("endStationId") long endStationId);

    //    查询班次信息
    @GET("/api/v1/bus/country/passenger/schedule/queryList")
    Observable<EmResult2<List<QueryBusListBean>>> getBanciInfo(@Query("startStationId") long startStationId, @Query("endStationId") long endStationId, @Query("day") String day);

    /**
     * Sent as a form-encoded POST body, from which any null String field is dropped. The data in
     * the reply is a single Long.
     */
    @FormUrlEncoded
    @POST("/api/v1/bus/country/passenger/order/save")
    Observable<EmResult2<Long>> createOrder(@Field("startStationId") long startStationId, @Field("endStationId") long endStationId,
                                         @Field("scheduleId") long scheduleId, @Field("channelAlias") String channelAlias,
                                         @Field("lineId") long lineId, @Field("ticketNumber") int ticketNumber, @Field("passengerPhone") String passengerPhone,
                                         @Field("orderRemark") String orderRemark, @Field("orderType") String orderType);
}
