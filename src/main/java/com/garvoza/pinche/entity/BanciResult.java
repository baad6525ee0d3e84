/*
 * Response shape for a schedule query, where each result holds a list of Banci slots.
 */
package com.garvoza.pinche.entity;

import java.util.List;

public class BanciResult {

    public List<Banci> scheduleQueryVos;

    public class Banci {
        public long timeSlotId;
        public long lineId;
        /**
         * Holds a start and end time joined by a dash, which BanciInfoFragment splits on "-".
         */
        public String timeSlot;
        public String day;
        public String lineName;
        public double ticket;
    }
}
