/*
 * Builds a dialog in code, with no layout file, from three NumberPickers (day, hour and ten-minute
 * step) and two buttons. create() starts the pickers at the first time offered. After that, the
 * Builder's getters read the shown values as zero-padded strings, and the static showTime and
 * getTime turn those same strings into a label and epoch milliseconds. Each button passes the
 * dialog and its button id to its listener; a press dismisses the dialog only when no listener was
 * given.
 */
package com.evterel.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Picks a booking time: a day (today and the next two), an hour and a minute (in steps of ten).
 * The pickers start at the first ten-minute mark at least half an hour from now. The Builder's
 * getters read what the pickers show; showTime and getTime turn those strings into the label and
 * the time.
 */
public class TimePickerDialog extends Dialog {

    /**
     * Index 0, 1 and 2 is the day offset from today; the day picker's value and getTime's lookup
     * both rely on this order.
     */
    private static final String[] DAYS = {"今天", "明天", "后天"};
    /**
     * Also shapes the minute picker: 60 / 10 gives six entries, 00 to 50, and a picker value v
     * stands for v * 10 minutes.
     */
    private static final int MINUTE_STEP = 10;
    private static final int LEAD_MINUTES = 30;

    private TimePickerDialog(Context context) {
        super(context);
    }

    /**
     * "今天 08:30" for ("今天", "08", "30").
     */
    public static String showTime(String day, String hour, String min) {
        return day + " " + hour + ":" + min;
    }

    /**
     * The picked time in milliseconds.
     */
    public static long getTime(String day, String hour, String min) {
        Calendar c = Calendar.getInstance();
        // A day not found in DAYS leaves the offset at 0, so it counts as today.
        int offset = 0;
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equals(day)) {
                offset = i;
            }
        }
        // Days are added before the hour and minute are set, so Calendar handles month and year
        // rollover: on 31 December, offset 1 gives 1 January of the next year.
        c.add(Calendar.DAY_OF_YEAR, offset);
        // hour and min must parse as decimal ints, as the getters' strings do; ("明天", "09", "30")
        // gives tomorrow at 09:30:00.000 in the default time zone.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        c.set(Calendar.MINUTE, Integer.parseInt(min));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * count strings of at least two digits: numbers(24, 1) gives 00 to 23, and numbers(6, 10)
     * gives 00, 10, ... 50.
     */
    private static String[] numbers(int count, int step) {
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            out[i] = String.format("%02d", i * step);
        }
        return out;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private NumberPicker dayPicker;
        private NumberPicker hourPicker;
        private NumberPicker minPicker;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * The three getters read the pickers that create() builds, so they can be used only after
         * create(), for example from a button listener.
         */
        public String getDayStr() {
            return DAYS[dayPicker.getValue()];
        }

        public String getHourStr() {
            return String.format("%02d", hourPicker.getValue());
        }

        public String getMinStr() {
            // Turns the picker index back into minutes: index 3 gives "30".
            return String.format("%02d", minPicker.getValue() * MINUTE_STEP);
        }

        public TimePickerDialog create() {
            TimePickerDialog dialog = new TimePickerDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);

            // The first time offered: now plus the lead, rounded up to the next step.
            Calendar first = Calendar.getInstance();
            // Adding the lead plus step - 1 and then dividing the minute by the step rounds up. At
            // 08:05 this gives 08:44, so hour 8 and minute index 4, which is 08:40. At 08:10 it
            // gives 08:49, also 08:40, exactly thirty minutes ahead.
            first.add(Calendar.MINUTE, LEAD_MINUTES + MINUTE_STEP - 1);
            // If the rounded time falls on the next day, the day picker starts at tomorrow: 23:40
            // gives 00:19, which is shown as tomorrow 00:10.
            int dayOffset = first.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ? 0 : 1;

            LinearLayout pickers = new LinearLayout(context);
            pickers.setOrientation(LinearLayout.HORIZONTAL);
            dayPicker = picker(DAYS, dayOffset);
            hourPicker = picker(numbers(24, 1), first.get(Calendar.HOUR_OF_DAY));
            // The minute index is at most 5, inside the picker's 0..5 range.
            minPicker = picker(numbers(60 / MINUTE_STEP, MINUTE_STEP), first.get(Calendar.MINUTE) / MINUTE_STEP);
            pickers.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers.addView(minPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(pickers);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.addView(button(dialog, negativeText, negativeListener, BUTTON_NEGATIVE),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(dialog, positiveText, positiveListener, BUTTON_POSITIVE),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private NumberPicker picker(String[] values, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(values.length - 1);
            // The picker shows these strings, but getValue still returns the index, which is why
            // the getters map the index back through DAYS or the step.
            picker.setDisplayedValues(values);
            picker.setValue(value);
            return picker;
        }

        private Button button(TimePickerDialog dialog, String text, DialogInterface.OnClickListener listener,
                              int which) {
            Button button = new Button(context);
            button.setText(text);
            // With a listener set, the dialog stays open until the listener dismisses it; without
            // one, a press just dismisses it.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
