package com.quanora.cityline.entity;

import java.io.Serializable;

/**
 * One departure row; status 1 is bookable, 2 not on sale, 3 sold out.
 */
public class BanciInfo implements Serializable {
    //线路途中起点ID
    public long startId;
    //线路途中终点ID
    public long endId;

    public int id;
    //当前的日期  yyyy-MM-dd
    public String day;
    //发车时间
    public String hour;
    //线路状态 1：营业中，2：未营业，3：没有余票
    public int status;
    //线路终点名称
    public String endStation;
    //线路起点名称
    public String startStation;
    //线路ID
    public int lineId;
    //线路名称
    public String lineName;
    //提前出发时间 分钟
    public int minute;
    //线路余票
    public int seats;
    //道路运行时间 分钟
    public int time;
    //线路票价
    public double ticket;
    //停售时间 单位分钟
    public int stopSaleMinute;
    //是否显示标题
    public boolean showTitle;
}
