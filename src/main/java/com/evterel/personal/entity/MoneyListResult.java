/*
 * Paged response envelope for money list entries: the overall total plus this page's items.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class MoneyListResult extends EmResult {

    public int total;

    public List<MoneyListBean> data;
}
