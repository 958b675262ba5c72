/*
 * Inflates the week-calendar layout and, in onViewCreated, resolves each required child view by
 * ID, throwing a NullPointerException that names the resource if one is absent. The seven legend
 * text views are looked up inside the legend container and wrapped in a LegendRowBinding. That
 * binding goes into a WeekBinding together with the month arrows, the time-interval list, the
 * calendar view and the week label. Only after binding is assigned does it call
 * NetworkUtils.prepareWeek().
 */
package app.calendar.meeting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalsarel.cyrador.R
import com.kizitonwose.calendar.view.CalendarView
import app.ui.binding.LegendRowBinding
import app.ui.binding.WeekBinding
import common.util.NetworkUtils
import java.time.LocalDate

class WeekCalendarFragment : ToolbarFragment(R.layout.fragment_week_calendar) {
    var selectedDate: LocalDate? = null
    /**
     * Set at the end of onViewCreated; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: WeekBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val nextMonthImage = view.findViewById<ImageView>(R.id.exFiveNextMonthImage)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.exFiveNextMonthImage)
            )
        val previousMonthImage = view.findViewById<ImageView>(R.id.exFivePreviousMonthImage)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.exFivePreviousMonthImage)
            )
        // Looked up as a plain View so the missing-view check can run first; the cast below
        // requires the legend's root to be a LinearLayout.
        val legendView = view.findViewById<View>(R.id.legendLayout)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.legendLayout)
            )
        val legendLayout = legendView as LinearLayout
        // The search starts at the legend container, so these IDs are resolved only within the
        // legend subtree, not the whole page.
        val legendText1 = legendView.findViewById<TextView>(R.id.legendText1)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText1)
            )
        val legendText2 = legendView.findViewById<TextView>(R.id.legendText2)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText2)
            )
        val legendText3 = legendView.findViewById<TextView>(R.id.legendText3)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText3)
            )
        val legendText4 = legendView.findViewById<TextView>(R.id.legendText4)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText4)
            )
        val legendText5 = legendView.findViewById<TextView>(R.id.legendText5)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText5)
            )
        val legendText6 = legendView.findViewById<TextView>(R.id.legendText6)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText6)
            )
        val legendText7 = legendView.findViewById<TextView>(R.id.legendText7)
            ?: throw NullPointerException(
                "Missing required view with ID: " + legendView.resources.getResourceName(R.id.legendText7)
            )
        // The same LinearLayout fills both of the first two LegendRowBinding slots, followed by
        // the seven day texts in order.
        val legendRow = LegendRowBinding(
            legendLayout,
            legendLayout,
            legendText1,
            legendText2,
            legendText3,
            legendText4,
            legendText5,
            legendText6,
            legendText7
        )
        // Lookups return to the fragment's root view from here on.
        val timeIntervalList = view.findViewById<RecyclerView>(R.id.mTimeIntervalList)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mTimeIntervalList)
            )
        // The calendar widget comes from the kizitonwose calendar library, and the layout must
        // declare that class under this ID.
        val weekCalendarView = view.findViewById<CalendarView>(R.id.mWeekCalenderView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mWeekCalenderView)
            )
        val weekTag = view.findViewById<TextView>(R.id.mWeekTag)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mWeekTag)
            )
        // The root view is cast to LinearLayout, so the layout's root element must be one or this
        // throws ClassCastException.
        binding = WeekBinding(
            view as LinearLayout,
            nextMonthImage,
            previousMonthImage,
            legendRow,
            timeIntervalList,
            weekCalendarView,
            weekTag
        )
        // Runs after binding is assigned, at the end of view setup.
        NetworkUtils.prepareWeek()
        ArrayList<Any>()
    }
}
