package com.quanora.cityline.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of station names (pinyin4j), lower case without tones; a character with several readings
 * takes its first one, and anything that is not a Chinese character is kept as it is.
 */
public class PinyinUtils {

    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * The reading of one character, or null when it is not a Chinese character.
     */
    private static String reading(char c, HanyuPinyinOutputFormat format) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * Full pinyin, e.g. "成都东站" -> "chengdudongzhan".
     */
    public static String getPingYin(String text) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String reading = reading(c, format);
            out.append(reading == null ? String.valueOf(c) : reading);
        }
        return out.toString();
    }

    /**
     * The initial of each character, e.g. "成都东站" -> "cddz".
     */
    public static String getFirstSpell(String text) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String reading = reading(c, format);
            out.append(reading == null ? c : reading.charAt(0));
        }
        return out.toString();
    }
}
