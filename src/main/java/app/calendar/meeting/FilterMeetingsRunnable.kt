/*
 * Rebuilds MonthCalendarFragment.interactionList from interactionListCopy, keeping only entries
 * whose sortKey falls on the fragment's selectedDateNow, and stores the result in the shared Ref
 * holder. Each kept entry is copied into a new InteractionEndPoint whose from and to dates are
 * reformatted for display. If nothing matches, the empty-state text is shown and the event list
 * hidden; otherwise a ShowMeetingListRunnable is posted 300 ms later to render the list.
 * interactionListCopy is the unfiltered source and must already be filled when this runs.
 */
package app.calendar.meeting

import android.os.Handler
import android.view.View
import app.model.InteractionEndPoint
import app.prefs.CommonUtils
import java.text.ParseException
import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal class FilterMeetingsRunnable(
    private val holder: MonthCalendarFragment.MeetingListHolder,
    private val filteredHolder: Ref.ObjectRef<ArrayList<InteractionEndPoint>>
) : Runnable {
    override fun run() {
        val f = holder.fragment

        // A null date stringifies to "null", which is the no-selection case tested below.
        val selectedDateNow = f.selectedDateNow.toString()
        // A fresh list on every run keeps repeated runs from stacking duplicate entries.
        f.interactionList = java.util.ArrayList()

        // Reset to "" when parsing fails, so a value left from the previous entry cannot match the
        // selected date.
        var dateValue = ""
        // Keeps only the meetings that fall on the selected date
        filteredHolder.element = if (selectedDateNow == "null") {
            f.interactionList
        } else {
            for (i in f.interactionListCopy.indices) {
                try {
                    dateValue =
                        CommonUtils.getInstance().formatIst(f.interactionListCopy[i].sortKey)
                } catch (e: ParseException) {
                    dateValue = ""
                    e.printStackTrace()
                }
                // Plain string equality: formatDate's output must be in exactly the form
                // selectedDateNow.toString() produces, or no entry ever matches.
                if (selectedDateNow == CommonUtils.getInstance().formatDate(dateValue)) {
                    // The display dates are reformatted with formatDate while the raw fromDate,
                    // toDate and sortKey are kept alongside; agentMeetingLink.href is read from
                    // links here, so links must be non-null.
                    val interactionEndPoint = InteractionEndPoint(
                        f.interactionListCopy[i].name,
                        CommonUtils.getInstance()
                            .formatDate(f.interactionListCopy[i].fromDate),
                        CommonUtils.getInstance()
                            .formatDate(f.interactionListCopy[i].toDate),
                        f.interactionListCopy[i].fromDate,
                        f.interactionListCopy[i].toDate,
                        f.interactionListCopy[i].sortKey,
                        f.interactionListCopy[i].extraInfo,
                        f.interactionListCopy[i].agenda,
                        f.interactionListCopy[i].link,
                        f.interactionListCopy[i].productName,
                        f.interactionListCopy[i].links,
                        f.interactionListCopy[i].links.agentMeetingLink.href,
                        f.interactionListCopy[i].productId,
                        f.interactionListCopy[i].mobileNumber,
                        f.interactionListCopy[i].email,
                        true
                    )
                    f.interactionList.add(interactionEndPoint)
                }
            }
            f.interactionList
        }

        // An empty result shows the container with the empty text and hides the RecyclerView.
        if (filteredHolder.element!!.size == 0) {

            f.binding.bottomContainer.visibility = View.VISIBLE
            f.binding.eventList.visibility = View.GONE
            f.binding.emptyText.visibility = View.VISIBLE
        } else {
            // Handler() with no argument uses the calling thread's Looper, so this must run on a
            // thread that has one; the posted runnable checks isAdded itself because the fragment
            // may be gone 300 ms later.
            Handler().postDelayed(
                ShowMeetingListRunnable(f, filteredHolder.element!!),
                300
            )

        }
    }
}
