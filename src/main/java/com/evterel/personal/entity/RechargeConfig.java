/*
 * Response envelope that carries a RechargeBean in the field named object.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class RechargeConfig extends EmResult {

    public RechargeBean object;
}
