/*
 * Checks an end time picked in a TimePickerDialog and, when it is accepted, writes it into
 * MeetingLinkActivity's to-date fields. The picked hour, minute, AM/PM marker and resulting Date
 * go into Ref boxes shared with the caller. The activity's calendar is set to the picked time.
 * Then the from and to display dates are compared: one result accepts any time, a result of 1 is
 * rejected, and 0 needs the end to come at least ten minutes after the start.
 */
package app.call.ui

import android.app.TimePickerDialog
import android.util.Log
import android.widget.TimePicker
import app.prefs.CommonUtils
import app.prefs.DateComparator
import com.zalsarel.cyrador.activity.MeetingLinkActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class MeetingToTimeSetListener(
    private val activity: MeetingLinkActivity,
    private val hourState: Ref.ObjectRef<Int>,
    private val minuteState: Ref.ObjectRef<Int>,
    private val amPmState: Ref.ObjectRef<String>,
    private val dateState: Ref.ObjectRef<Date>
) : TimePickerDialog.OnTimeSetListener {

    /**
     * hour comes from the picker as 0–23. hourState keeps that 24-hour value, while hourOfDay
     * becomes a 1–12 clock hour.
     */
    override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
        hourState.element = hour
        minuteState.element = minute

        // AM/PM Logic
        val hourOfDay: Int
        // Examples: 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM and 15 gives 3 PM.
        when {
            hour > 12 -> {
                hourOfDay = hour - 12
                amPmState.element = "PM"
            }
            hour == 0 -> {
                hourOfDay = hour + 12
                amPmState.element = "AM"
            }
            hour == 12 -> {
                hourOfDay = hour
                amPmState.element = "PM"
            }
            else -> {
                hourOfDay = hour
                amPmState.element = "AM"
            }
        }

        // Set calendar time
        activity.calendar.set(Calendar.HOUR_OF_DAY, hour)
        // Together with the HOUR_OF_DAY set just before, this moves the calendar to the picked
        // time on whatever day it already holds. dateState then takes that instant.
        activity.calendar.set(Calendar.MINUTE, minute)
        dateState.element = Date(activity.calendar.timeInMillis)

        val commonUtils = CommonUtils.getInstance()

        // The same comparison runs twice. The accepting branch runs when the result is neither 0
        // nor 1.
        if (DateComparator.compareDatesDescending(
                commonUtils.formatDate(activity.fromDateDisplay),
                commonUtils.formatDate(activity.toDateDisplay)
            ) != 0 &&
            DateComparator.compareDatesDescending(
                commonUtils.formatDate(activity.fromDateDisplay),
                commonUtils.formatDate(activity.toDateDisplay)
            ) != 1
        ) {

            // Future date with any time is allowed
            activity.toDateAlt = String.format("%02d:%02d %s", hourOfDay, minute, amPmState.element)
            // toDateRaw pads the 24-hour value but still adds the marker. So 15:05 gives "15:05
            // PM" here, while toDateAlt is "03:05 PM".
            activity.toDateRaw = "${commonUtils.pad(hour)}:${commonUtils.pad(minute)} ${amPmState.element}"
            activity.toDateTime = activity.toDatePicked + " " + activity.toDateRaw

            activity.validToText.text =
                activity.toDateDisplay + " | " + activity.toDateAlt

            activity.toDateValid = true

        } else {
            Log.e("FromTime1", activity.fromDateTime)

            // A result of 1 only shows a toast and leaves every to-date field and toDateValid
            // unchanged.
            if (DateComparator.compareDatesDescending(
                    commonUtils.formatDate(activity.fromDateDisplay),
                    commonUtils.formatDate(activity.toDateDisplay)
                ) == 1
            ) {
                CommonUtils.showToast(
                    activity,
                    "Please Select Future Date"
                )

            } else {

                // Same-day time comparison
                activity.toDateAlt = String.format("%02d:%02d %s", hourOfDay, minute, amPmState.element)
                // toDateAlt and toDateRaw change before any check. toDateTime, the label and
                // toDateValid change only once the time passes.
                activity.toDateRaw = "${commonUtils.pad(hour)}:${commonUtils.pad(minute)} ${amPmState.element}"

                // The start must be strictly before the end, so an equal time gets the future-time
                // toast.
                if (commonUtils.parseDate(activity.fromDateTime).before(
                        commonUtils.parseDate(activity.toDatePicked + " " + activity.toDateRaw)
                    )
                ) {

                    val date1 = commonUtils.parseDate(activity.fromDateTime).toString()
                    val date2 = commonUtils.parseDate(activity.toDatePicked + " " + activity.toDateRaw).toString()

                    val dates = SimpleDateFormat(
                        "EEE MMM dd HH:mm:ss zzzz yyyy",
                        Locale.ENGLISH
                    )

                    var diff = 0
                    try {
                        val startDate = dates.parse(date1)
                        val endDate = dates.parse(date2)

                        // Start minus end is negative for a valid range, and TimeUnit truncates
                        // toward zero, so every part keeps that sign. From 10:00 to 11:30:
                        // -5,400,000 ms, hoursTotal -1, minutesNew -90 - (-60) = -30, so diff =
                        // -60 + 0 - 30 = -90.
                        val timeDifference = startDate.time - endDate.time
                        val days = TimeUnit.MILLISECONDS.toDays(timeDifference).toInt()

                        val hoursTotal = TimeUnit.MILLISECONDS.toHours(timeDifference)
                        val hours = (hoursTotal - TimeUnit.DAYS.toHours(days.toLong())).toInt()

                        val minutesTotal = TimeUnit.MILLISECONDS.toMinutes(timeDifference)
                        val minutesNew = (minutesTotal - TimeUnit.HOURS.toMinutes(hoursTotal)).toInt()

                        diff = hours * 60 + days * 24 + minutesNew

                    } catch (e: ParseException) {
                        // If parsing fails, diff stays 0, so the ten-minute check below fails.
                        e.printStackTrace()
                    }

                    // Require at least 10 minutes
                    if (abs(diff) >= 10) {

                        activity.validToText.text =
                            activity.toDateDisplay + " | " + activity.toDateAlt

                        activity.toDateTime = activity.toDatePicked + " " + activity.toDateRaw
                        activity.toDateValid = true

                    } else {
                        // From 10:00 to 10:05, diff is -5 and abs gives 5, so this toast is shown.
                        CommonUtils.showToast(
                            activity,
                            "Meeting Duration should be atleast 10 min"
                        )
                    }

                } else {
                    CommonUtils.showToast(
                        activity,
                        "Please Select Future Time"
                    )
                }
            }
        }
    }
}
