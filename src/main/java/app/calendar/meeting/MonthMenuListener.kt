/*
 * Handles a month pick from a PopupMenu: it shows the chosen title, scrolls the fragment's
 * calendar to that month in the current year, and records the title in
 * CommonUtils.selectedMonthTitle. Any exception, including withMonth rejecting a number outside 1
 * to 12 from monthNumberOf, is only logged. The click is always reported as handled.
 */
package app.calendar.meeting

import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.prefs.CommonUtils
import java.time.YearMonth

internal class MonthMenuListener(
    private val fragment: MonthCalendarFragment,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        try {
            fragment.binding.monthText.text = menuItem.title
            fragment.monthNumberOf(menuItem.title.toString())
            fragment.binding.calendar.scrollToMonth(
                YearMonth.now().withMonth(
                    fragment.monthNumberOf(menuItem.title.toString())
                )
            )
            CommonUtils.selectedMonthTitle = menuItem.title.toString()
            Log.d(
                "YearMonth-Scroll",
                fragment.monthNumberOf(menuItem.title.toString()).toString()
            )
        } catch (e: Exception) {
            Log.d("MonthCalender", e.message)
        }
        return true
    }
}
