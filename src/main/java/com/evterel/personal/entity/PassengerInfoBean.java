package com.evterel.personal.entity;

public class PassengerInfoBean {

    /**
     * avatar : 头像
     * urgentName : 紧急联系人
     * name : 姓名
     * urgentPhone : 紧急联系人电话
     * version : 乐观锁状态
     */

    public String avatar;
    public String urgentName;
    public String name;
    public String urgentPhone;
    public int version;
    /**
     * Same fields as PassengerInfoResult, without the EmResult wrapper.
     */
    public int realNameStatus;
}
