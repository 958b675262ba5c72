/*
 * Inflates the day-calendar layout through the ToolbarFragment constructor and, once the view
 * exists, looks up the day label, the next and previous arrows and the time-interval list. A
 * missing view fails fast with a NullPointerException that names the resource ID. The found views
 * are bundled into a ListBinding held in binding, so binding can only be read after onViewCreated
 * has run.
 */
package app.calendar.meeting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ListBinding
import com.zalsarel.cyrador.R
import java.time.LocalDate
import java.util.ArrayList

class DayCalendarFragment : ToolbarFragment(R.layout.fragment_day_calendar) {
    var selectedDate: LocalDate? = null
    /**
     * Assigned at the end of onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ListBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dayTag = view.findViewById<TextView>(R.id.mDayTag)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mDayTag)
            )
        val nextDay = view.findViewById<ImageView>(R.id.mNextDay)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mNextDay)
            )
        val previousDay = view.findViewById<ImageView>(R.id.mPreviousDay)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mPreviousDay)
            )
        val timeIntervalDayList = view.findViewById<RecyclerView>(R.id.mTimeIntervalDayList)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mTimeIntervalDayList)
            )
        // The root view is cast to LinearLayout, so the layout's root element must be a
        // LinearLayout or this throws ClassCastException.
        binding = ListBinding(
            view as LinearLayout,
            dayTag,
            nextDay,
            previousDay,
            timeIntervalDayList
        )
        ArrayList<Any>()
    }
}
