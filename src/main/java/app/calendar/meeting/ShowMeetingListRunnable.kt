/*
 * Renders a filtered meeting list into MonthCalendarFragment after a delayed post. It shows the
 * list container and the RecyclerView, hides the empty text, installs a vertical
 * LinearLayoutManager, and builds a new MeetingListAdapter over the given meetings with the
 * fragment's meetingClickListener. The adapter is stored in fragment.meetingAdapter, so later code
 * on the fragment sees the one in use.
 */
package app.calendar.meeting

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.customerinfo.MeetingListAdapter
import app.model.InteractionEndPoint
import java.util.ArrayList

internal class ShowMeetingListRunnable(
    private val fragment: MonthCalendarFragment,
    private val meetings: ArrayList<InteractionEndPoint>,
) : Runnable {

    override fun run() {
        // A page the pager has replaced since the post has nothing to show.
        if (!fragment.isAdded) return
        fragment.binding.bottomContainer.visibility = View.VISIBLE
        fragment.binding.eventList.visibility = View.VISIBLE
        fragment.binding.emptyText.visibility = View.GONE
        val eventList: RecyclerView = fragment.binding.eventList
        // requireContext and requireActivity throw on a detached fragment; the isAdded check above
        // runs before them.
        fragment.binding.eventList.layoutManager =
            LinearLayoutManager(
                fragment.requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
        fragment.meetingAdapter =
            MeetingListAdapter(
                fragment.requireActivity(),
                meetings,
                fragment.meetingClickListener
            )
        eventList.adapter = fragment.meetingAdapter
        fragment.meetingAdapter.notifyDataSetChanged()


    }
}
