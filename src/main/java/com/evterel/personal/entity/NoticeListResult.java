package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * One page of the passenger's notices; total counts them all.
 */
public class NoticeListResult extends EmResult {

    public int total;

    public List<NoticeBean> data;
}
