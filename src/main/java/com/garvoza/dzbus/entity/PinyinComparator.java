package com.garvoza.dzbus.entity;

import com.evterel.common.entity.Station;

import java.util.Comparator;

/**
 * Orders stations by their index letter (Station.firstLetter, e.g. "C"); "#" (no letter) goes
 * last.
 */
public class PinyinComparator implements Comparator<Station> {

    @Override
    public int compare(Station o1, Station o2) {
        if ("#".equals(o1.firstLetter) && !"#".equals(o2.firstLetter)) {
            return 1;
        }
        if ("#".equals(o2.firstLetter) && !"#".equals(o1.firstLetter)) {
            return -1;
        }
        return o1.firstLetter.compareTo(o2.firstLetter);
    }
}
