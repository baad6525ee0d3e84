/*
 * One coupon entry carrying EmResult's common fields. Per its comments, couponType selects whether
 * the discount rate or the deductible amounts apply.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class CouonListBean extends EmResult {

    public long id;
    public String name;
    public String serviceType;
    public long termOfValidity;
    public long receiveTime;

    public int couponType; //抵用券类型  1.打折券 0.抵用券
    public double deductible; //抵用券金额
    public double discount; //打折券折扣
    public double couponTypeVoucherSubtractionMoney; //抵用券减免金额
    public double couponTypeVoucherTopMoney;  //抵用券满多少可用
}
