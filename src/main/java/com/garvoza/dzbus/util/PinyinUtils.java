package com.garvoza.dzbus.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of station names (pinyin4j).
 */
public class PinyinUtils {

    /**
     * The lower-case initial of each character, e.g. "成都东站" gives "cddz"; a character with
     * several readings takes its first one, and anything that is not a Chinese character is kept.
     */
    public static String getFirstSpell(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder spell = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached: the format is a valid combination
            }
            spell.append(readings == null || readings.length == 0 ? c : readings[0].charAt(0));
        }
        return spell.toString();
    }
}
