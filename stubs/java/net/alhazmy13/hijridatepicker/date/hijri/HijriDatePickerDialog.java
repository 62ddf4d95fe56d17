/*
 * Stand-in for net.alhazmy13.hijridatepicker's HijriDatePickerDialog, which no registry serves:
 * a plain Hijri year / month / day picker over the real UmmalquraCalendar, with the members the app
 * calls. monthOfYear is 0-based, as in java.util.Calendar.
 */
package net.alhazmy13.hijridatepicker.date.hijri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

/**
 * Unlike the library's dialog, which lays out a calendar month grid, this one shows three
 * NumberPicker wheels in an AlertDialog and reports a date only when OK is pressed.
 */
public class HijriDatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(HijriDatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private int minYear = 1356, maxYear = 1500;

    public static HijriDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        HijriDatePickerDialog dialog = new HijriDatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker yearPicker = picker(minYear, maxYear, Math.max(minYear, Math.min(maxYear, year)));
        final NumberPicker monthPicker = picker(1, 12, month + 1);
        final NumberPicker dayPicker = picker(1, 30, day);
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(UmmalquraCalendar.lengthOfMonth(yearPicker.getValue(), monthPicker.getValue() - 1));
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);
        monthLength.onValueChange(monthPicker, 0, 0);

        LinearLayout row = new LinearLayout(getActivity());
        row.addView(yearPicker);
        row.addView(monthPicker);
        row.addView(dayPicker);
        return new AlertDialog.Builder(getActivity())
                .setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDateSet(this,
                        yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
