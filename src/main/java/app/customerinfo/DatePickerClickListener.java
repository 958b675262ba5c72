/*
 * Opens a date picker for a Date row of CustomerInfoAdapter, starting at today, and passes the
 * picked date through DatePickListener to a FieldValueCallback that writes it into the same row
 * and text box.
 */
package app.customerinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import app.prefs.CommonUtils;
import app.prefs.DatePickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public final class DatePickerClickListener implements View.OnClickListener {
    public final CustomerInfoAdapter adapter;
    public final int position;
    public final TextInputEditText editText;

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(adapter);
        CommonUtils utils = CommonUtils.getInstance();
        Activity activity = adapter.activity;
        // Built on each click for the row index and view captured at bind time.
        FieldValueCallback fieldValueCallback = new FieldValueCallback(adapter, position, editText);
        Objects.requireNonNull(utils);
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Calendar months start at 0, which is the form DatePickerDialog takes.
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        DatePickListener listener = new DatePickListener(utils, fieldValueCallback);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, listener, year, month, day);
        // Only today or later dates can be picked.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * The position is the row index from onBindViewHolder.
     */
    public DatePickerClickListener(CustomerInfoAdapter adapter, int position, TextInputEditText editText){
        this.adapter = adapter;
        this.position = position;
        this.editText = editText;
    }
}
