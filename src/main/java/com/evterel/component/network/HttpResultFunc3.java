package com.evterel.component.network;

import com.evterel.component.result.EmResult2;

import rx.functions.Func1;

/**
 * Filter that keeps the whole envelope (data and total) when its code is 1 (success). A result it
 * rejects is dropped, so the observable completes without onNext.
 */
public class HttpResultFunc3<T> implements Func1<EmResult2<T>, Boolean> {
    @Override
    public Boolean call(EmResult2<T> result) {
        return result != null && result.getCode() == 1;
    }
}
