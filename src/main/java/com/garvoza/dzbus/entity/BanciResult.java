/*
 * Holds one line's id and name with its schedule list; the nested Banci is a separate non-static
 * class with the same fields as the entity Banci, but no parceling.
 */
package com.garvoza.dzbus.entity;

import java.util.List;

public class BanciResult {
    public long lineId;
    public String lineName;
    public List<Banci> scheduleQueryVos;

    public class Banci{
        public long id;
        public long lineId;
        public String lineName;
        public long time;
        public String day;
        public String hour;
        public String timeSlot;
        public long timeSlotId;
        public int restrict;
        public int seats;
        public int type;
        public int ticket;
    }
}
