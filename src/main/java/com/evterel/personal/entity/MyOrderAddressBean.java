package com.evterel.personal.entity;

public class MyOrderAddressBean {


    /**
     * address : 显示的地点
     * created : 创建时间
     * orderId : 订单Id
     * type : 地点类型，1出发地，2途径点，3目的地，4返回出发地
     */


    public String address;
    public long created;
    public long id;
    public double latitude;
    public double longitude;
    public long orderId;
    /**
     * Values 1 and 3 are what the getStartSite and getEndSite lookups match.
     */
    public int type;



}
