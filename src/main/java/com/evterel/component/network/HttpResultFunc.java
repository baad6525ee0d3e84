package com.evterel.component.network;

import com.evterel.component.result.EmResult;

import rx.functions.Func1;

/**
 * Filter for the flat results: lets a result through only when its code is 1 (success). A result
 * it rejects is dropped, so the observable completes without onNext.
 */
public class HttpResultFunc<T extends EmResult> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T result) {
        return result != null && result.code == 1;
    }
}
