/*
 * Stand-in for jzxiang's TimePickerView (com.jzxiang.pickerview, not served): the picker's answer.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** The picked time in milliseconds. */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
