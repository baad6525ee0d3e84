/*
 * Stand-in for jzxiang's TimePickerView (com.jzxiang.pickerview, not served): what the picker
 * asks for. Called members only.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    /** Date and time of day (hour and minute). */
    ALL,
    /** The date only. */
    YEAR_MONTH_DAY
}
