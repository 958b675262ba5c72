/*
 * Opens a new-meeting screen for the date picked in the calendar pager. On the week or day page,
 * that fragment's selectedDate is copied into the shared CommonUtils.selectedDate; when offline, a
 * no-internet toast is shown instead. The shared date is then checked against today. If it passes,
 * it goes with default fields to MeetingLinkActivity, whose result comes back under
 * CommonUtils.meetingRequestCode.
 */
package app.call.ui

import android.content.Intent
import android.util.Log
import android.view.View
import app.calendar.meeting.DayCalendarFragment
import app.calendar.meeting.MonthCalendarFragment
import app.calendar.meeting.WeekCalendarFragment
import app.prefs.CommonUtils
import app.prefs.DateComparator
import common.util.NetworkUtils
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.MeetingLinkActivity
import com.zalsarel.cyrador.activity.MeetingLinkBaseActivity
import com.zalsarel.cyrador.utils.AppController
import java.util.Locale

class ScheduleButtonListener(
    private val activity: MeetingLinkBaseActivity
) : View.OnClickListener {

    override fun onClick(view: View) {

        val pageIndex = activity.viewPager.currentItem

        // Page 0 is month, 1 is week and 2 is day. Any other index leaves CommonUtils.selectedDate
        // as it was.
        when (pageIndex) {

            0 -> { // Month View
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // instantiateItem reaches the fragment at that position. The cast throws if
                    // the page holds a different fragment type.
                    val fragment = activity.viewPager.adapter!!
                        .instantiateItem(activity.viewPager, 0)
                        as MonthCalendarFragment

                    CommonUtils.selectedDate = CommonUtils.selectedDate
                    Log.d("selectedDate", CommonUtils.selectedDate.toString())
                } else {
                    CommonUtils.showToast(
                        AppController.appContext,
                        activity.resources.getString(R.string.no_internet)
                    )
                }
            }

            1 -> { // Week View
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    val fragment = activity.viewPager.adapter!!
                        .instantiateItem(activity.viewPager, 1)
                        as WeekCalendarFragment

                    // The week page's own selection becomes the shared date that the check and the
                    // intent below read.
                    CommonUtils.selectedDate = fragment.selectedDate
                } else {
                    CommonUtils.showToast(
                        AppController.appContext,
                        activity.resources.getString(R.string.no_internet)
                    )
                }
            }

            2 -> { // Day View
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    val fragment = activity.viewPager.adapter!!
                        .instantiateItem(activity.viewPager, 2)
                        as DayCalendarFragment

                    // Same hand-off as on the week page, from the day fragment.
                    CommonUtils.selectedDate = fragment.selectedDate
                } else {
                    CommonUtils.showToast(
                        AppController.appContext,
                        activity.resources.getString(R.string.no_internet)
                    )
                }
            }
        }

        // Allow only current or future date
        if (DateComparator.isBeforeOrEqual(
                CommonUtils.getInstance().todayDate,
                CommonUtils.selectedDate.toString()
            )
        ) {

            // Reached only when isBeforeOrEqual(todayDate, selectedDate) is true, with
            // selectedDate passed in through toString().
            val intent = Intent(activity, MeetingLinkActivity::class.java)
            // These extras hold the literal text "null", not a Kotlin null.
            intent.putExtra("MEETING_NAME", "null")
            intent.putExtra("MEETING_AGENDA", "null")
            intent.putExtra("MEETING_LINK", "null")

            // Both from and to use the selected day: the display form from toDisplayDate, and the
            // raw toString form under the _UPDTAE keys.
            intent.putExtra(
                "MEETING_FROM_DATE",
                CommonUtils.getInstance()
                    .toDisplayDate(CommonUtils.selectedDate.toString())
            )
            intent.putExtra(
                "MEETING_FROM_DATE_UPDTAE",
                CommonUtils.selectedDate.toString()
            )
            // Upper-casing with Locale.ROOT makes the result the same on every device locale.
            intent.putExtra(
                "MEETING_FROM_TIME",
                CommonUtils.getInstance().currentTime.uppercase(Locale.ROOT)
            )

            intent.putExtra(
                "MEETING_TO_DATE",
                CommonUtils.getInstance()
                    .toDisplayDate(CommonUtils.selectedDate.toString())
            )
            intent.putExtra(
                "MEETING_TO_DATE_UPDTAE",
                CommonUtils.selectedDate.toString()
            )
            intent.putExtra(
                "MEETING_TO_TIME",
                CommonUtils.getInstance().endTime
            )

            // MEETING_UPDATE is false for every launch from this button.
            intent.putExtra("MEETING_UPDATE", false)
            intent.putExtra("KEY_MEETING_PHONE_NO", "null")
            intent.putExtra("KEY_MEETING_EMAIL", "null")

            activity.startActivityForResult(intent, CommonUtils.meetingRequestCode)

        } else {
            CommonUtils.showToast(
                AppController.appContext,
                "Please Select Current or Future Date to schedule Meeting!!"
            )
        }
    }
}
