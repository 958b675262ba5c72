package app.calendar.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.callback.ObjectCallback
import app.customerinfo.MeetingListAdapter
import app.model.HalResource
import app.model.InteractionEndPoint
import app.net.ApiClient
import app.net.ApiResponseCallback
import app.net.ApiResultHandler
import app.prefs.CommonUtils
import app.ui.binding.CalendarHeaderBinding
import app.ui.binding.CalendarScreenBinding
import app.ui.binding.LegendBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.zalsarel.cyrador.R
import common.util.NetworkUtils
import java.text.ParseException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Month calendar of the agent's meetings: a dot marks each day with a meeting, and tapping a day
 * lists that day's meetings below (FilterMeetingsRunnable, ShowMeetingListRunnable). A meeting
 * opens MeetingSelectDialogFragment. The month menu picks a month of this year (MonthMenuListener).
 *
 * The meetings screen's pager hands the meetings in through interactionListCopy; shown from the
 * dashboard's calendar tab, the fragment loads them itself (request 125).
 */
class MonthCalendarFragment : Fragment(), ApiResultHandler {

    lateinit var binding: CalendarScreenBinding

    /** The tapped day; the filter compares meetings' dates with it. */
    var selectedDateNow: LocalDate? = null

    /** The chosen day's meetings, which the list shows. */
    var interactionList: ArrayList<InteractionEndPoint> = ArrayList()

    /** All meetings. */
    var interactionListCopy: ArrayList<InteractionEndPoint> = ArrayList()
        set(value) {
            field = value
            meetingsGiven = true
        }

    private var meetingsGiven = false

    /** Days that have a meeting, as "yyyy-MM-dd". */
    private val meetingDates = HashSet<String>()

    lateinit var meetingAdapter: MeetingListAdapter

    val meetingClickListener: ObjectCallback = ObjectCallback { meeting ->
        showMeeting(meeting as InteractionEndPoint)
    }

    /** What FilterMeetingsRunnable gets to reach the fragment. */
    class MeetingListHolder(val fragment: MonthCalendarFragment)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_month_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = CalendarScreenBinding(
            view as RelativeLayout,
            required<AppBarLayout>(view, R.id.app_bar),
            required<TextView>(view, R.id.month_text),
            required<TextView>(view, R.id.year_text),
            LegendBinding.bind(required<LinearLayout>(view, R.id.legend)),
            required<CalendarView>(view, R.id.calendar),
            required<View>(view, R.id.footer_container),
            required<ImageView>(view, R.id.menu_icon),
            required<AppCompatSpinner>(view, R.id.open_month),
            required<FloatingActionButton>(view, R.id.add_button),
            required<RelativeLayout>(view, R.id.empty_container),
            required<TextView>(view, R.id.empty_text),
            required<RecyclerView>(view, R.id.event_list),
            required<RelativeLayout>(view, R.id.bottom_container),
            required<LinearLayout>(view, R.id.footer)
        )
        // Nothing is listed until a day is chosen; the filter then shows the list or the empty text.
        binding.emptyText.visibility = View.GONE
        binding.eventList.visibility = View.GONE

        val currentMonth = YearMonth.now()
        binding.calendar.dayBinder = DayBinder()
        binding.calendar.monthScrollListener = { month -> showMonthTitle(month.yearMonth) }
        // The legend row starts on Sunday. The range holds every month the month menu can pick.
        binding.calendar.setup(currentMonth.minusMonths(12), currentMonth.plusMonths(12), DayOfWeek.SUNDAY)
        binding.calendar.scrollToMonth(currentMonth)
        showMonthTitle(currentMonth)

        binding.menuIcon.setOnClickListener { showMonthMenu() }

        if (meetingsGiven) {
            meetingsChanged()
        } else {
            loadMeetings()
        }
        selectDate(CommonUtils.selectedCalendarDate ?: LocalDate.now())
    }

    /** Month names of the month menu, as MonthMenuListener shows them and monthNumberOf reads them. */
    fun monthNumberOf(title: String): Int {
        for (month in Month.values()) {
            if (month.getDisplayName(TextStyle.FULL, Locale.getDefault()).equals(title, ignoreCase = true)) {
                return month.value
            }
        }
        return 0
    }

    private fun showMonthMenu() {
        val popupMenu = PopupMenu(requireContext(), binding.menuIcon)
        for (month in Month.values()) {
            popupMenu.menu.add(month.getDisplayName(TextStyle.FULL, Locale.getDefault()))
        }
        popupMenu.setOnMenuItemClickListener(MonthMenuListener(this))
        popupMenu.show()
    }

    private fun showMonthTitle(yearMonth: YearMonth) {
        binding.monthText.text = yearMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
        binding.yearText.text = yearMonth.year.toString()
    }

    /**
     * The tapped day becomes the date the schedule button uses, and its meetings are listed.
     */
    fun selectDate(date: LocalDate) {
        val oldDate = selectedDateNow
        selectedDateNow = date
        CommonUtils.selectedDate = date
        CommonUtils.selectedCalendarDate = date
        if (oldDate != null) {
            binding.calendar.notifyDateChanged(oldDate)
        }
        binding.calendar.notifyDateChanged(date)
        FilterMeetingsRunnable(MeetingListHolder(this), Ref.ObjectRef()).run()
    }

    /** Marks the days with meetings (the filter's own date test) and lists the chosen day again. */
    private fun meetingsChanged() {
        meetingDates.clear()
        val commonUtils = CommonUtils.getInstance()
        for (meeting in interactionListCopy) {
            try {
                meetingDates.add(commonUtils.formatDate(commonUtils.formatIst(meeting.sortKey)))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        if (view != null) {
            binding.calendar.notifyCalendarChanged()
            if (selectedDateNow != null) {
                FilterMeetingsRunnable(MeetingListHolder(this), Ref.ObjectRef()).run()
            }
        }
    }

    private fun loadMeetings() {
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            ApiClient.apiService.linksList().enqueue(
                ApiResponseCallback(requireActivity(), this, 125, true)
            )
        } else {
            CommonUtils.showToast(requireContext(), resources.getString(R.string.no_internet))
        }
    }

    override fun showApiError(message: String?, requestCode: Int, statusCode: Int) {
        CommonUtils.getInstance().showError(requireContext(), message)
    }

    override fun logError(throwable: Throwable?, requestCode: Int) {
        CommonUtils.getInstance().showError(requireContext(), throwable?.message)
    }

    /**
     * The meetings of request 125, each rebuilt as the meetings screen rebuilds them before
     * handing them to its pager.
     */
    override fun handleSuccess(success: Any?, requestCode: Int) {
        if (requestCode != 125 || view == null) {
            return
        }
        val commonUtils = CommonUtils.getInstance()
        val meetings = ArrayList<InteractionEndPoint>()
        val endPoints = (success as HalResource).getEmbedded()?.getInteractionEndPoints()
        if (endPoints != null) {
            for (meeting in endPoints) {
                meetings.add(
                    InteractionEndPoint(
                        meeting.name, meeting.fromDate, meeting.toDate, meeting.fromDate,
                        meeting.toDate, commonUtils.formatTime(meeting.fromDate),
                        commonUtils.formatTime(meeting.toDate), meeting.agenda, meeting.link,
                        meeting.productName, meeting.links, meeting.productDeleteUrl,
                        meeting.productId, meeting.mobileNumber, meeting.email, meeting.selected
                    )
                )
            }
        }
        interactionListCopy = meetings
        meetingsChanged()
    }

    /**
     * Opens the meeting's details with the arguments MeetingSelectDialogFragment reads. Empty
     * values go as the text "null", as the meeting screens expect.
     */
    private fun showMeeting(meeting: InteractionEndPoint) {
        val commonUtils = CommonUtils.getInstance()
        val bundle = Bundle()
        bundle.putString("KEY_NAME", meeting.name ?: "")
        bundle.putString("KEY_PRODUCT", meeting.productName ?: "")
        bundle.putString("KEY_AGENDA", meeting.agenda)
        bundle.putString("KEY_START_DATE", commonUtils.toDisplayDate(meeting.fromDateCopy))
        bundle.putString("KEY_END_DATE", commonUtils.toDisplayDate(meeting.toDateCopy))
        bundle.putString("KEY_MEETING_PRODUCT_ID", meeting.productId.toString())
        bundle.putString("MEETING_FROM_TIME", meeting.fromDate)
        bundle.putString("MEETING_TO_TIME", meeting.toDate)
        bundle.putString("MEETING_FROM_DATE_UPDTAE", meeting.fromDateCopy)
        bundle.putString("MEETING_TO_DATE_UPDTAE", meeting.toDateCopy)
        bundle.putString("KEY_LINK", meeting.link ?: "null")
        bundle.putString("KEY_PRODUCT_URL", meeting.productDeleteUrl ?: "")
        bundle.putString("KEY_MEETING_PHONE_NO", meeting.mobileNumber ?: "null")
        bundle.putString("KEY_MEETING_EMAIL", meeting.email ?: "null")
        // A meeting whose end day has passed is shown as past, without its edit action.
        val past = try {
            LocalDate.parse(meeting.toDateCopy).isBefore(LocalDate.now())
        } catch (e: Exception) {
            false
        }
        bundle.putBoolean("IS_MEETING_BEFORE", past)
        val dialog = MeetingSelectDialogFragment()
        dialog.arguments = bundle
        dialog.show(parentFragmentManager, "MeetingSelectDialog")
    }

    inner class DayViewContainer(view: View) : ViewContainer(view) {
        val dayBinding: CalendarHeaderBinding = CalendarHeaderBinding.bind(view)
        lateinit var day: CalendarDay

        init {
            view.setOnClickListener {
                if (day.position == DayPosition.MonthDate) {
                    selectDate(day.date)
                }
            }
        }
    }

    /**
     * Days of the shown month carry their number, a dot when they have a meeting, and the chosen
     * day in the primary colour; days of the neighbouring months are left blank.
     */
    inner class DayBinder : MonthDayBinder<DayViewContainer> {
        override fun create(view: View): DayViewContainer = DayViewContainer(view)

        override fun bind(container: DayViewContainer, data: CalendarDay) {
            container.day = data
            val dateText = container.dayBinding.dateText
            if (data.position == DayPosition.MonthDate) {
                dateText.text = data.date.dayOfMonth.toString()
                dateText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (data.date == selectedDateNow) R.color.colorPrimary else R.color.textcolor
                    )
                )
                container.dayBinding.meetingView.visibility =
                    if (meetingDates.contains(data.date.toString())) View.VISIBLE else View.INVISIBLE
            } else {
                dateText.text = ""
                container.dayBinding.meetingView.visibility = View.INVISIBLE
            }
        }
    }

    private fun <T : View> required(view: View, id: Int): T {
        return view.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
