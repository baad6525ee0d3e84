/*
 * Retrofit interface whose one GET call returns airport lines wrapped in EmResult2 as an RxJava
 * observable.
 */
package com.example;

import com.evterel.component.result.EmResult2;
import com.example.airline.pojo.AirportLineBean;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface AirLineService {

    @GET("/api/v1/carpool/passenger/line")
    Observable<EmResult2<List<AirportLineBean>>> getAirLines();
}
