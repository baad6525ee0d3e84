/*
 * Response envelope whose data field carries an AliPay payload.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class RechargeResult extends EmResult {

    public AliPay data;
}
