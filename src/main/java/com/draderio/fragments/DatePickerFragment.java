/*
 * Opens the platform DatePickerDialog on the year, month and day of the Date from newInstance,
 * with this fragment as the listener. onDateSet turns the picked day back into a Date and passes
 * it to the callback.
 */
package com.draderio.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that opens on the given date and hands the picked day, as a Date at midnight,
 * to the callback.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static String TAG = DatePickerFragment.class.getSimpleName();

    private Date date;
    private OnCallBackImpl onCallBack;

    public static DatePickerFragment newInstance(Date date, OnCallBackImpl onCallBack) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.date = date;
        fragment.onCallBack = onCallBack;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // A null date fails here. Only the year, month and day of the date reach the picker; its
        // time of day is dropped.
        calendar.setTime(date);
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so after set, the hour, minutes, seconds and milliseconds are
        // zero in the default time zone. The month is zero-based, as the picker passes it; for
        // example, 0 is the first month.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        onCallBack.onCallBack(calendar.getTime());
    }
}
