/*
 * Response envelope whose data field carries a single MyMoneyBean.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class MyMoneyBeanResult extends EmResult {

    public MyMoneyBean data;
}
