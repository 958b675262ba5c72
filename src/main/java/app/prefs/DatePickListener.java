/*
 * Date picker listener that turns the picked date into "day-month-year" text for the callback.
 */
package app.prefs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.callback.ObjectCallback;

// DatePickerListener used to get the selected date
public class DatePickListener implements DatePickerDialog.OnDateSetListener {
    public final ObjectCallback callback;

    public DatePickListener(CommonUtils commonUtils, ObjectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, so one is added, e.g. month 0 becomes 1; no zero
        // padding is applied.
        this.callback.onResult(day + "-" + (month + 1) + "-" + year);
    }
}
