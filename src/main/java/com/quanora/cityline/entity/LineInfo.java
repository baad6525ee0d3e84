package com.quanora.cityline.entity;

import java.util.List;

/**
 * One line in the answer of CitylineService.getBanciInfo, with that day's schedules between the
 * two stations. BanciInfoFragment flattens them, in order, into BanciInfo rows.
 */
public class LineInfo {

    public long lineId;
    public String lineName;
    public List<Schedule> scheduleQueryVos;

    /**
     * One departure; status 1 bookable, 2 not on sale, 3 sold out (as BanciInfo).
     */
    public static class Schedule {
        public int id;
        //yyyy-MM-dd
        public String day;
        //发车时间 HH:mm
        public String hour;
        public int status;
        //提前接人 分钟
        public int minute;
        //余票
        public int seats;
        //道路运行时间 分钟
        public int time;
        public double ticket;
        //停售时间 分钟
        public int stopSaleMinute;
    }
}
