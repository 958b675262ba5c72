/*
 * Handles a picked meeting start time. It stores the hour, minute and AM/PM in refs shared with
 * the caller, moves activity.calendar to that time, and then decides whether to accept it. That
 * decision rests first on DateComparator comparing fromDateDisplay with today, and otherwise on
 * the picked instant being after currentTime. An accepted time fills the activity's from fields
 * and derives the end time through addCustomTime into toDateDisplay, validToText and toDateTime.
 * Every call, accepted or not, ends by parsing fromDateDisplay into CommonUtils.selectedDate.
 */
package app.call.ui

import android.app.TimePickerDialog
import android.util.Log
import android.widget.TimePicker
import com.zalsarel.cyrador.activity.MeetingLinkActivity
import app.prefs.CommonUtils
import app.prefs.DateComparator
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The four Ref.ObjectRef fields are holders shared with the code that built this listener, so
 * values written here are visible there. currentTime is fixed when the listener is built and never
 * refreshed.
 */
class MeetingTimeSetListener(
    val activity: MeetingLinkActivity,
    val hourRef: Ref.ObjectRef<Int>,
    val minuteRef: Ref.ObjectRef<Int>,
    val amPmRef: Ref.ObjectRef<String>,
    val dateRef: Ref.ObjectRef<Date>,
    val currentTime: Date
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // The refs are written before any check, so the caller sees the picked values even when
        // the time is later rejected.
        hourRef.element = hourOfDay
        minuteRef.element = minute
        var hour: Int
        hour = hourOfDay
        // This converts the 24-hour value to 12-hour form: 14 gives 2 PM, 0 gives 12 AM, 12 stays
        // 12 PM, and 1 to 11 stay AM.
        if (hourOfDay > 12) {
            hour -= 12
            amPmRef.element = "PM"
        } else if (hourOfDay == 0) {
            hour += 12
            amPmRef.element = "AM"
        } else if (hourOfDay == 12) {
            amPmRef.element = "PM"
        } else {
            amPmRef.element = "AM"
        }
        // Only hour and minute change; calendar keeps the date set earlier, and dateRef captures
        // the combined instant for the currentTime check.
        this.activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        this.activity.calendar.set(Calendar.MINUTE, minute)
        dateRef.element = Date(this.activity.calendar.timeInMillis)
        // The future-time check only applies when the picked day is today or the comparator returns 1
        if (DateComparator.compareDatesAscending(
                CommonUtils.getInstance()!!.formatDate(this.activity.fromDateDisplay),
                CommonUtils.getInstance()!!.currentDate
            ) != 0 && DateComparator.compareDatesAscending(
                CommonUtils.getInstance()!!
                    .formatDate(this.activity.fromDateDisplay), CommonUtils.getInstance()!!
                    .currentDate
            ) != 1
        ) {
            // This branch is taken when compareDatesAscending returns neither 0 nor 1. The time is
            // then accepted without comparing it against currentTime.
            this.activity.fromDateAlt =
                String.format("%02d:%02d %s", hour, minute, amPmRef.element)
            this.activity.validFromText.setText(this.activity.fromDateDisplay.toString() + " , " + this.activity.fromDateAlt.toString())
            // fromDateRaw uses the 24-hour hourOfDay with an AM/PM suffix, unlike fromDateAlt, which
            // uses the 12-hour hour; for 15:05 fromDateAlt is "03:05 PM".
            this.activity.fromDateRaw =
                CommonUtils.getInstance()!!.pad(hourOfDay).toString() + ":" + CommonUtils.getInstance()!!.pad(
                    minute
                ) + " " + amPmRef.element
            this.activity.fromDateTime =
                this.activity.fromDatePicked.toString() + " " + this.activity.fromDateRaw

            // This overwrites the text set just above, so the shown form uses " | " as separator
            // rather than " , ".
            this.activity.validFromText.text =
                this.activity.fromDateDisplay.toString() + " | " + this.activity.fromDateAlt
            this.activity.fromDateValid = true
            // toDateDisplay is built from the 24-hour hourOfDay, while toTime below starts from
            // the 12-hour hour. Both are upper-cased with the default locale.
            this.activity.toDateDisplay = CommonUtils.getInstance()!!.addCustomTime(
                hourOfDay,
                minute,
                30,
                amPmRef.element.toString()
            )!!.uppercase(
                Locale.getDefault()
            )
            var toTime: String
            toTime = CommonUtils.getInstance()!!.addCustomTime(
                hour,
                minute,
                30,
                amPmRef.element.toString()
            )!!.uppercase(
                Locale.getDefault()
            )
            val sNow = toTime.split(":")
            // If the result still has an hour above 12, it is turned into 12-hour form with a
            // leading zero for one-digit hours, so "13:35 PM" becomes "01:35 PM". Integer.valueOf
            // throws if the text before the first colon is not a number.
            if (Integer.valueOf(sNow[0]) > 12) {
                val hourTo = Integer.valueOf(sNow[0]) - 12
                toTime = if (hourTo.toString().length != 1) {
                    hourTo.toString() + ":" + sNow[1]
                } else {
                    "0$hourTo:" + sNow[1]
                }
            }
            this.activity.validToText.setText(this.activity.fromDateDisplay.toString() + " | " + toTime)
            this.activity.toDateTime = this.activity.fromDatePicked.toString() + " " + this.activity.toDateDisplay.toString()
            this.activity.toDateValid = true
        } else if (dateRef.element!!.after(currentTime)) {
            this.activity.fromDateAlt =
                String.format("%02d:%02d %s", hour, minute, amPmRef.element)
            this.activity.validFromText.setText(this.activity.fromDateDisplay.toString() + " , " + this.activity.fromDateAlt.toString())
            this.activity.fromDateRaw =
                CommonUtils.getInstance()!!.pad(hourOfDay).toString() + ":" + CommonUtils.getInstance()!!.pad(
                    minute
                ) + " " + amPmRef.element
            this.activity.fromDateTime =
                this.activity.fromDatePicked.toString() + " " + this.activity.fromDateRaw

            this.activity.validFromText.text =
                this.activity.fromDateDisplay.toString() + " | " + this.activity.fromDateAlt
            this.activity.fromDateValid = true
            this.activity.toDateDisplay = CommonUtils.getInstance()!!.addCustomTime(
                hourOfDay,
                minute,
                30,
                amPmRef.element.toString()
            )!!.uppercase(
                Locale.getDefault()
            )
            // Unlike the first branch, toTime is shown as addCustomTime returns it, without
            // converting hours above 12.
            val toTime: String = CommonUtils.getInstance()!!.addCustomTime(
                hour,
                minute,
                30,
                amPmRef.element.toString()
            )!!.uppercase(
                Locale.getDefault()
            )
            this.activity.validToText.setText(this.activity.fromDateDisplay.toString() + " | " + toTime)
            this.activity.toDateTime = this.activity.fromDatePicked.toString() + " " + this.activity.toDateDisplay.toString()
            this.activity.toDateValid = true
        } else {
            // A rejected time leaves the activity's from and to fields untouched. The refs,
            // dateRef and calendar have already been updated above.
            CommonUtils.showToast(this.activity, "Please Select Future Time")
        }
        Log.d("FromDate", CommonUtils.getInstance()!!.normalizeDate(this.activity.fromDateDisplay))
        // This runs on every path, including rejection. LocalDate.parse expects ISO yyyy-MM-dd
        // text and throws DateTimeParseException if normalizeDate returns anything else.
        CommonUtils.selectedDate =
            LocalDate.parse(CommonUtils.getInstance()!!.normalizeDate(this.activity.fromDateDisplay))
        Log.d("FromDate", CommonUtils.selectedDate.toString())

    }
}
