package com.evterel.common.entity;

/**
 * A cancel-reason tag offered for an order.
 */
public class CancelReason {
    public String tagContent;
}
