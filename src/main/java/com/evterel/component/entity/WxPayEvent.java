package com.evterel.component.entity;

/**
 * EventBus event carrying WeChat's answer to a payment; posted by the app's WXPayEntryActivity.
 */
public class WxPayEvent {

    private final boolean suc;

    public WxPayEvent(boolean suc) {
        this.suc = suc;
    }

    public boolean isSuc() {
        return suc;
    }
}
