/*
 * Stand-in for jzxiang's TimePickerView (com.jzxiang.pickerview, not served): a small working
 * replacement. The dialog is a support DialogFragment with number wheels (Android's NumberPicker):
 * one for the day between the minimum and the maximum time, and for Type.ALL one for the hour and
 * one for the minute. The sure button hands the picked time, kept between the minimum and the
 * maximum, to the callback. Called members only.
 */
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A support DialogFragment whose AlertDialog holds Android NumberPicker wheels: one column of
 * dated days from the minimum's day to the maximum's, plus hour and minute wheels for Type.ALL
 * only, unlike the library, whose own wheel views give year, month and day separate columns.
 * onCreateDialog builds the wheels and records firstDay, which getPicked later adds the day
 * wheel's index to. The sure button passes that picked time, clamped to the range, to the
 * callback. A maximum below the minimum, the default zero included, is replaced by a span of 365
 * days from the minimum's day.
 */
public class TimePickerDialog extends DialogFragment {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Days offered when the maximum lies before the minimum (no upper bound, or an overflow). */
    private static final int OPEN_DAYS = 365;

    private Builder config = new Builder();
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private long firstDay;

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "取消";
        private String sureString = "确定";
        private String titleString = "";
        private String yearText = "年";
        private String monthText = "月";
        private String dayText = "日";
        private String hourText = "时";
        private String minuteText = "分";
        private boolean cyclic = true;
        private long minMillseconds = System.currentTimeMillis();
        private long maxMillseconds;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor;
        private boolean themeColorSet;
        private Type type = Type.ALL;
        private int normalColor;
        private int selectorColor;
        private boolean colorsSet;
        private int textSize;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancelString) {
            this.cancelString = cancelString;
            return this;
        }

        public Builder setSureStringId(String sureString) {
            this.sureString = sureString;
            return this;
        }

        public Builder setTitleStringId(String titleString) {
            this.titleString = titleString;
            return this;
        }

        public Builder setYearText(String yearText) {
            this.yearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            this.monthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            this.dayText = dayText;
            return this;
        }

        public Builder setHourText(String hourText) {
            this.hourText = hourText;
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            this.minuteText = minuteText;
            return this;
        }

        /** Whether the wheels wrap around from their last value to their first. */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long minMillseconds) {
            this.minMillseconds = minMillseconds;
            return this;
        }

        public Builder setMaxMillseconds(long maxMillseconds) {
            this.maxMillseconds = maxMillseconds;
            return this;
        }

        /** The time the wheels start at. */
        public Builder setCurrentMillseconds(long currentMillseconds) {
            this.currentMillseconds = currentMillseconds;
            return this;
        }

        /** Colour of the buttons. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            themeColorSet = true;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int normalColor) {
            this.normalColor = normalColor;
            colorsSet = true;
            return this;
        }

        /** Colour of the chosen value (NumberPicker shows every value in one colour: this one). */
        public Builder setWheelItemTextSelectorColor(int selectorColor) {
            this.selectorColor = selectorColor;
            colorsSet = true;
            return this;
        }

        /** Text size of the wheels, in sp. */
        public Builder setWheelItemTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }

    private long maxTime() {
        return config.maxMillseconds < config.minMillseconds
                ? startOfDay(config.minMillseconds) + OPEN_DAYS * DAY - 1 : config.maxMillseconds;
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private NumberPicker wheel(int min, int max, int value, String[] labels) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(config.cyclic);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Wheel colours and text size take effect only from Android Q, where NumberPicker gained
        // setTextColor and setTextSize; on older versions these settings are ignored and the
        // wheels keep the platform look, unlike the library, whose own wheels apply them on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (config.colorsSet) {
                picker.setTextColor(config.selectorColor != 0 ? config.selectorColor : config.normalColor);
            }
            if (config.textSize > 0) {
                picker.setTextSize(config.textSize * getResources().getDisplayMetrics().scaledDensity);
            }
        }
        return picker;
    }

    private static String[] labels(int from, int to, String unit) {
        String[] labels = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            labels[i - from] = String.format(Locale.getDefault(), "%02d", i) + unit;
        }
        return labels;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long min = config.minMillseconds;
        long max = maxTime();
        long current = Math.max(min, Math.min(max, config.currentMillseconds));
        firstDay = startOfDay(min);
        int days = (int) ((startOfDay(max) - firstDay) / DAY) + 1;
        String[] dayLabels = new String[days];
        SimpleDateFormat format = new SimpleDateFormat("yyyy'" + config.yearText + "'MM'" + config.monthText
                + "'dd'" + config.dayText + "'", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(firstDay);
        for (int i = 0; i < days; i++) {
            dayLabels[i] = format.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        dayPicker = wheel(0, days - 1, (int) ((startOfDay(current) - firstDay) / DAY), dayLabels);
        wheels.addView(dayPicker);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(current);
        if (config.type == Type.ALL) {
            hourPicker = wheel(0, 23, now.get(Calendar.HOUR_OF_DAY), labels(0, 23, config.hourText));
            minutePicker = wheel(0, 59, now.get(Calendar.MINUTE), labels(0, 59, config.minuteText));
            wheels.addView(hourPicker);
            wheels.addView(minutePicker);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(config.titleString)
                .setView(wheels)
                .setNegativeButton(config.cancelString, (d, which) -> d.dismiss())
                .setPositiveButton(config.sureString, (d, which) -> {
                    if (config.callBack != null) {
                        config.callBack.onDateSet(this, getPicked());
                    }
                })
                .create();
        if (config.themeColorSet) {
            dialog.setOnShowListener(d -> {
                Button sure = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (sure != null) {
                    sure.setTextColor(config.themeColor);
                }
                if (cancel != null) {
                    cancel.setTextColor(config.themeColor);
                }
            });
        }
        return dialog;
    }

    /**
     * The wheels' time: the chosen day with the chosen hour and minute (Type.ALL) or with the time
     * of day the picker started at, kept between the minimum and the maximum.
     */
    private long getPicked() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Math.max(config.minMillseconds, Math.min(maxTime(), config.currentMillseconds)));
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(firstDay);
        picked.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        if (config.type == Type.ALL) {
            picked.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            picked.set(Calendar.MINUTE, minutePicker.getValue());
        } else {
            picked.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            picked.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
            picked.set(Calendar.SECOND, start.get(Calendar.SECOND));
        }
        return Math.max(config.minMillseconds, Math.min(maxTime(), picked.getTimeInMillis()));
    }
}
