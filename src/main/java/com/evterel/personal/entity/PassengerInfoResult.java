package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

/**
 * Extends EmResult, so the passenger fields and the wrapper's own fields arrive in one object.
 */
public class PassengerInfoResult extends EmResult {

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
    public int realNameStatus;
}
