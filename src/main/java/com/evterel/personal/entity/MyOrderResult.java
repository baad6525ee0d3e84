/*
 * Paged response envelope for orders: the overall total plus this page's MyOrderBean items.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class MyOrderResult extends EmResult {

    public int total;

    public List<MyOrderBean> data;
}
