package com.evterel.component;

import com.evterel.component.entity.EvaInfo;
import com.evterel.component.result.EmResult2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit interface of the calls the component's shared screens make. Callers unwrap the
 * EmResult2 with HttpResultFunc2.
 */
public interface ApiService {

    /**
     * The rating tags offered for an order at a score (1 to 5), each as {"content": ...}.
     */
    @GET("/api/v1/public/order/evaluate/tags")
    Observable<EmResult2<List<EvaInfo>>> queryOrderEvas(@Query("orderId") long orderId,
                                                        @Query("score") int score);

    /**
     * Saves the rating of an order; evaList holds the chosen tags joined by ",".
     */
    @FormUrlEncoded
    @POST("/api/v1/public/order/evaluate")
    Observable<EmResult2<Object>> evaOrder(@Field("orderId") long orderId,
                                           @Field("evaList") String evaList,
                                           @Field("score") double score);
}
