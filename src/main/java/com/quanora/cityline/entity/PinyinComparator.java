package com.quanora.cityline.entity;

import com.quanora.cityline.util.PinyinUtils;

/**
 * Orders stations by their index letter (firstLetter), "#" after A-Z, then by the pinyin of their
 * names.
 */
public class PinyinComparator implements java.util.Comparator<Station> {

    @Override
    public int compare(Station o1, Station o2) {
        if (!o1.firstLetter.equals(o2.firstLetter)) {
            if (o1.firstLetter.equals("#")) {
                return 1;
            } else if (o2.firstLetter.equals("#")) {
                return -1;
            }
            return o1.firstLetter.compareTo(o2.firstLetter);
        }
        return PinyinUtils.getPingYin(o1.stationName).compareTo(PinyinUtils.getPingYin(o2.stationName));
    }
}
