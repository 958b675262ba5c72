/*
 * Drives a form that creates, shares or updates a meeting invitation link. setupViews fills the
 * form from intent extras, hands this activity to the text watchers and click listeners, and
 * requests the product list. onClicks dispatches on view id. Depending on the validity flags and
 * updateMode, it requests a link (request code 124), sends an invite (126) or posts an update
 * (128). Every network result comes back through handleSuccess, showApiError or logError, keyed by
 * the same request code. The send and update successes end in closeWithReload. The public fields
 * are the state shared with the listener objects that receive this activity.
 */
package com.zalsarel.cyrador.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.call.ui.AgendaTextWatcher
import app.call.ui.CopyLinkClickListener
import app.call.ui.EmailTextWatcher
import app.call.ui.InviteEmailClickListener
import app.call.ui.InvitePhoneClickListener
import app.call.ui.MeetingBackClickListener
import app.call.ui.MeetingTimeSetListener
import app.call.ui.MeetingToTimeSetListener
import app.call.ui.MeetingUpdateClickListener
import app.call.ui.NameTextWatcher
import app.call.ui.PhoneNumberWatcher
import app.call.ui.ValidFromCalClickListener
import app.call.ui.ValidFromClickListener
import app.call.ui.ValidToCalClickListener
import app.call.ui.ValidToClickListener
import app.callback.ClickHandler
import app.customerinfo.ProductSpinnerAdapter
import app.net.ApiClient
import app.net.ApiResponseCallback
import app.net.ApiResultHandler
import app.model.EmbeddedResponse
import app.model.MeetingInfo
import app.model.Product
import app.prefs.CommonUtils
import app.ui.binding.ActivityMeetingLinkBinding
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.utils.AppController
import com.google.android.material.textfield.TextInputEditText
import common.util.NetworkUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Acts as the ApiResultHandler for every request it enqueues, as the product spinner's selection
 * listener, and as the ClickHandler whose onClicks routes taps by view id.
 */
class MeetingLinkActivity : BaseActivity(),
    View.OnClickListener,
    ApiResultHandler,
    OnItemSelectedListener,
    ClickHandler
{
    lateinit var agendaLabel: TextView
    lateinit var invitePhoneLabel: TextView
    lateinit var inviteEmailLabel: TextView
    lateinit var linkEdit: EditText
    lateinit var validFromText: TextView
    lateinit var validToText: TextView
    lateinit var agendaEdit: EditText
    lateinit var nameEdit: EditText
    lateinit var meetingTagText: TextView
    lateinit var meetingBackLayout: RelativeLayout
    lateinit var validToCalIcon: ImageView
    lateinit var validFromCalIcon: ImageView
    lateinit var inviteEmailLayout: RelativeLayout
    lateinit var invitePhoneLayout: RelativeLayout
    lateinit var copyLinkLayout: RelativeLayout
    lateinit var validFromClickLayout: RelativeLayout
    lateinit var validToClickLayout: RelativeLayout
    lateinit var phoneEdit: TextInputEditText
    lateinit var emailEdit: TextInputEditText
    lateinit var meetingUpdateButton:Button
    lateinit var productSpinner: AppCompatSpinner
    lateinit var calendar: Calendar
    lateinit var binding: ActivityMeetingLinkBinding
    lateinit var productAdapter: ProductSpinnerAdapter
    lateinit var productList: List<Product?>
    lateinit var productLabel: TextView
    lateinit var validFromLabel: TextView
    lateinit var validToLabel: TextView
    lateinit var nameLabel: TextView
    // Filled with twelve abbreviations in setupViews, so index 0 is "Jan". The date listeners
    // index it with the picker's zero-based month.
    val monthNames: MutableList<String>  = ArrayList()
    // Display forms such as "5-Mar-" plus the year. fromDateDisplay is also set from the
    // MEETING_FROM_DATE extra; toDateDisplay is set only by the to-date picker.
    var fromDateDisplay: String? = null
    var fromDateAlt: String? = null
    var toDateDisplay: String? = null
    var toDateAlt: String? = null
    // Id of the chosen product, kept as a string. It comes from the intent, the first product, or
    // the spinner selection, and is sent with link and update requests.
    var productId: String? = null
    // These three are filled only by the link response (code 124) and are sent by sendInviteLink.
    // meetingId also forms the tail of the interaction end point.
    var hashCode : String? = null
    var inviteLink : String? = null
    var meetingId : Int? = null
    // Date plus time text that the pickers parse to preset themselves and that formatDateString
    // converts for the requests. It is first built from the "..._UPDTAE" date extra followed by a
    // space and the time extra.
    var fromDateTime: String? = null
    var toDateTime: String? = null
    // Year-month-day text without zero padding, written by the date listeners, for example "2" +
    // "-3-5" style for month index 2, day 5.
    var fromDatePicked: String? = null
    var toDatePicked: String? = null
    var fromDateRaw: String? = null
    var toDateRaw: String? = null
    // True when the screen edits an existing meeting. It switches the update button between
    // posting changes and sending an invite, and it blocks sendInviteLink.
    var updateMode: Boolean = false
    // Assigned on both branches of the updateMode check in setupViews, so it is set before any
    // click can read it. It is empty unless a KEY_MEETING_UPDATE extra exists.
    lateinit var meetingUpdateUrl: String
    // Validity flags read by onClicks. nameValid, agendaValid and the two date flags are set true
    // here when the intent supplies values. phoneValid and emailValid can also be forced true by
    // the update button when the other contact is valid.
    var phoneValid: Boolean = false
    var emailValid: Boolean = false
    var nameValid: Boolean = false
    var agendaValid: Boolean = false
    var fromDateValid: Boolean = false
    var toDateValid: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_meeting_link
    }
    // Builds the screen in a fixed order: bind views, attach listeners, apply fonts, load intent
    // values, pick the mode, then request products. Listeners exist before setText runs, so the
    // prefilled text also passes through the watchers.
    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // The layout is inflated through view binding. Each lateinit field below aliases one bound
        // view, so the listener objects and the rest of this class reach the same instances.
        binding = ActivityMeetingLinkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        nameEdit = binding.mNameText
        agendaEdit = binding.mAgendaText
        productSpinner = binding.mProductSpinnerList
        validToCalIcon = binding.mValidToCal
        validFromCalIcon = binding.mValidFromCal
        productLabel = binding.mProduct
        validFromLabel = binding.mValidFrom
        validToLabel = binding.mValidTo
        nameLabel = binding.mName
        agendaLabel = binding.mAgenda
        inviteEmailLabel = binding.mInviteEmailText
        invitePhoneLabel = binding.mInvitePhoneText
        linkEdit = binding.mLink
        meetingTagText = binding.mMeetingTag
        meetingBackLayout = binding.mMeetingBack
        inviteEmailLayout = binding.mInviteEmail
        invitePhoneLayout = binding.mInvitePhone
        copyLinkLayout = binding.mCopyLink
        phoneEdit = binding.editTextPhone
        emailEdit = binding.editTextEmail
        validFromText = binding.mValidFromText
        validToText = binding.mValidToText
        validFromClickLayout = binding.mValidFromClick
        validToClickLayout = binding.mValidToClick
        meetingUpdateButton = binding.mMeetingUpdate
        // Both invite controls start with the disabled background; nothing in this class restores
        // it.
        invitePhoneLayout.setBackground(getDrawable(R.drawable.meeting_bg_rounded_side_r_disable))
        inviteEmailLayout.setBackground(getDrawable(R.drawable.meeting_bg_rounded_side_r_disable))
        // Each watcher gets the activity itself, giving it access to the public fields and views
        // here.
        phoneEdit.addTextChangedListener(PhoneNumberWatcher(this))
        emailEdit.addTextChangedListener(EmailTextWatcher(this))
        nameEdit.addTextChangedListener(NameTextWatcher(this))
        agendaEdit.addTextChangedListener(AgendaTextWatcher(this))
        meetingBackLayout.setOnClickListener(
            MeetingBackClickListener(
                this
            )
        )
        inviteEmailLayout.setOnClickListener(
            InviteEmailClickListener(
                this
            )
        )
        invitePhoneLayout.setOnClickListener(
            InvitePhoneClickListener(
                this
            )
        )
        copyLinkLayout.setOnClickListener(
            CopyLinkClickListener(
                this
            )
        )
        validToCalIcon.setOnClickListener(
            ValidToCalClickListener(
                this
            )
        )
        validFromCalIcon.setOnClickListener(
            ValidFromCalClickListener(
                this
            )
        )
        validFromClickLayout.setOnClickListener(
            ValidFromClickListener(
                this
            )
        )
        validToClickLayout.setOnClickListener(
            ValidToClickListener(
                this
            )
        )
        meetingUpdateButton.setOnClickListener(
            MeetingUpdateClickListener(
                this
            )
        )

        // Spinner selections go to onItemSelected, which rewrites productId.
        productSpinner.onItemSelectedListener = this
        // Every line creates a new Typeface from an asset file; a missing asset makes
        // createFromAsset throw here.
        meetingTagText!!.typeface = Typeface.createFromAsset(assets, "Poppins-SemiBold.otf")
        invitePhoneLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        inviteEmailLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        productLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        validFromLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        validToLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        nameLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        agendaLabel!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        agendaEdit!!.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        nameEdit.typeface = Typeface.createFromAsset(assets, "Muli-SemiBold.ttf")
        linkEdit.typeface = Typeface.createFromAsset(assets, "Montserrat_Medium.ttf")
        phoneEdit.typeface = Typeface.createFromAsset(assets, "Montserrat_Medium.ttf")
        emailEdit.typeface = Typeface.createFromAsset(assets, "Montserrat_Medium.ttf")

        productId = intent.getStringExtra("KEY_MEETING_PRODUCT_ID")
        // Absence is signalled by the literal text "null", not by a missing extra. A truly missing
        // extra is not equal to "null" and takes the else branch, which sets the text from null
        // and marks the field valid.
        if (intent.getStringExtra("MEETING_NAME") == "null") {
            nameEdit!!.hint = "Name"
        } else {
            nameEdit!!.setText(intent.getStringExtra("MEETING_NAME"))
            nameValid = true
        }
        if (intent.getStringExtra("MEETING_AGENDA") == "null") {
            agendaEdit!!.hint = "Agenda"
        } else {
            agendaEdit!!.setText(intent.getStringExtra("MEETING_AGENDA"))
            agendaValid = true
        }
        if (intent.getStringExtra("MEETING_LINK") == "null") {
            // Only a hint is shown, so the link field stays empty and the copy-link tap will
            // request a new link.
            linkEdit!!.hint = "https://www.brand.example/brand_..."
        } else {
            linkEdit!!.setText(intent.getStringExtra("MEETING_LINK"))
        }
        // The date extra is shown with the time passed through formatTime after uppercasing.
        // fromDateTime instead keeps the time extra as received. The time extra is required here
        // (!!) whenever the date extra is present.
        if (intent.getStringExtra("MEETING_FROM_DATE") != "null") {
            val fromValidDate = intent.getStringExtra("MEETING_FROM_DATE")
            val fromValidTime = intent.getStringExtra("MEETING_FROM_TIME")!!.uppercase(Locale.getDefault())
            validFromText!!.text = fromValidDate + " | " + CommonUtils.getInstance()
                .formatTime(fromValidTime)
            fromDateValid = true
            fromDateTime =
                intent.getStringExtra("MEETING_FROM_DATE_UPDTAE") + " " + intent.getStringExtra("MEETING_FROM_TIME")
            fromDateDisplay = intent.getStringExtra("MEETING_FROM_DATE")
        }
        // Mirrors the from branch but leaves toDateDisplay unset. toDateTime is built from
        // MEETING_TO_DATE_UPDTAE and MEETING_TO_TIME.
        if (intent.getStringExtra("MEETING_TO_DATE") != "null") {
            val toValidDate = intent.getStringExtra("MEETING_TO_DATE")
            val toValidTime = intent.getStringExtra("MEETING_TO_TIME")!!.uppercase(Locale.getDefault())
            validToText!!.text = toValidDate + " | " + CommonUtils.getInstance().formatTime(toValidTime)
            toDateValid = true
            toDateTime =
                intent.getStringExtra("MEETING_TO_DATE_UPDTAE") + " " + intent.getStringExtra("MEETING_TO_TIME")
        }
        // Defaults to create mode. In update mode the KEY_MEETING_UPDATE extra is required (!!)
        // and the title and button text switch to update wording.
        updateMode = intent.getBooleanExtra("MEETING_UPDATE", false)
        if (updateMode) {
            meetingUpdateButton!!.visibility = View.VISIBLE
            meetingUpdateButton!!.text = "Update"
            meetingUpdateUrl = intent.getStringExtra("KEY_MEETING_UPDATE")!!
            meetingTagText!!.text = "Meeting Update"
            productId = intent.getStringExtra("KEY_MEETING_PRODUCT_ID")
            meetingUpdateButton!!.setBackground(getDrawable(R.drawable.meeting_bg_rounded_side_disable))
        } else {
            meetingUpdateButton!!.visibility = View.VISIBLE
            meetingUpdateUrl = ""
            meetingUpdateButton!!.text = getString(R.string.Invite)
            meetingTagText!!.text = "Meeting Link"
            meetingUpdateButton!!.setBackground(getDrawable(R.drawable.meeting_bg_rounded_side_disable))
        }
        // Both contact extras are required (!!) even in create mode. A present value is shown and
        // its error cleared, but phoneValid and emailValid are not set here.
        if (intent.getStringExtra("KEY_MEETING_PHONE_NO")!! == "null") {
            phoneEdit!!.hint = "Phone No"
        } else {
            phoneEdit!!.setText(intent.getStringExtra("KEY_MEETING_PHONE_NO"))
            phoneEdit!!.setError(null)
        }
        if (intent.getStringExtra("KEY_MEETING_EMAIL")!! == "null") {
            emailEdit!!.hint = "Email"
        } else {
            emailEdit!!.setText(intent.getStringExtra("KEY_MEETING_EMAIL"))
            emailEdit!!.setError(null)
        }
        // Applies in either mode, so a create-mode intent carrying this extra still fills
        // meetingUpdateUrl.
        if (intent.getStringExtra("KEY_MEETING_UPDATE") != null) {
            meetingUpdateUrl = intent.getStringExtra("KEY_MEETING_UPDATE")!!
        }
        val products: List<Product> = ArrayList()

        //If you want to get system date
        val defultDate = Date()

        Log.e("Default Date:", defultDate.toString())

        //If you want to get System date with specific format
        Log.e(
            "System Date: ",
            NetworkUtils.formatDate(defultDate, "dd MMM yyyy hh:mm:ss a", null)
        )

        Log.e(
            "System Date in PST: ",
            NetworkUtils.formatDate(defultDate, "dd MMM yyyy hh:mm:ss a", "PST")
        )

        Log.e(
            "System Date in IST: ",
            NetworkUtils.formatDate(defultDate, "yyyy-MM-dd hh:mm:ss a", "IST")
        )

        Log.e(
            "System Date in GMT: ",
            NetworkUtils.formatDate(defultDate, "yyyy-MM-dd HH:mm a", "GMT")
        )

        monthNames.add("Jan")
        monthNames.add("Feb")
        monthNames.add("Mar")
        monthNames.add("Apr")
        monthNames.add("May")
        monthNames.add("Jun")
        monthNames.add("Jul")
        monthNames.add("Aug")
        monthNames.add("Sep")
        monthNames.add("Oct")
        monthNames.add("Nov")
        monthNames.add("Dec")
        // The product list is requested with code 123. Without a network, only a toast appears:
        // productList stays uninitialized and the spinner has no adapter.
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            val call = ApiClient.apiService.getAgentProducts()
            call.enqueue(ApiResponseCallback<EmbeddedResponse>(this, this, 123, true))
        } else CommonUtils.showToast(
            AppController.appContext,
            resources.getString(R.string.no_internet)
        )
    }

    // Posts the invite for a generated link in create mode only; in update mode it only shows a
    // toast. The end point is the fixed base URL followed by meetingId; for example, id 42 appends
    // "42", and a missing id appends "null".
    fun sendInviteLink() {
        val base_url = "https://api1.videocall.example/api/v1/assist/interactionEndPoint/"
        val newUrlToRedirectCustomerFromWebpage = base_url + meetingId
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            if (!updateMode) {
                val call =
                    ApiClient.apiService.postAgentMeetingLink(HashMap<String, Any?>().apply {
                        put("invitationLink",inviteLink)
                        // Phone and name are trimmed; email is sent exactly as typed. The hashcode
                        // and link come from the code 124 response.
                        put("mobileNumber",phoneEdit!!.text.toString().trim())
                        put("email",emailEdit!!.text.toString())
                        put("hashcode",hashCode)
                        put("inviteeName",nameEdit!!.text.toString().trim())
                        put("interactionEndPoint",newUrlToRedirectCustomerFromWebpage)
                    })
                // Code 126 makes handleSuccess show the sent message and close the screen.
                call.enqueue(
                    ApiResponseCallback(
                        this, this, 126, true
                    )
                )
            } else {
                CommonUtils.showToast(
                    AppController.appContext,
                    resources.getString(R.string.meeting_update)
                )
            }
        } else {
            CommonUtils.showToast(
                AppController.appContext,
                resources.getString(R.string.no_internet)
            )
        }
    }

    // Sends "link_reload" through LocalBroadcastManager, which reaches only receivers in this app
    // process, before finishing. A receiver registered by an earlier screen can therefore refresh
    // before this one is gone.
    fun closeWithReload() {
        val reloadIntent = Intent("link_reload")
        LocalBroadcastManager.getInstance(this@MeetingLinkActivity).sendBroadcast(reloadIntent)
        finish()
    }


    // Opens a date picker preset to the date in fromDateTime. On confirm, it stores the chosen
    // date and chains a time picker preset to the hour and minute in fromDateTime.
    // MeetingTimeSetListener receives the holders and the current time.
    fun showFromDatePicker() {
        val day: String
        val month: String
        val year: String
        calendar = Calendar.getInstance()
        val shownDate = CommonUtils.getInstance().convertToDate(fromDateTime)
        day = DateFormat.format("dd", shownDate) as String
        month = DateFormat.format("MM", shownDate) as String
        // The picker takes these as numbers, so "MM" is later reduced by one to fit the picker's
        // 0-11 month range.
        year = DateFormat.format("yyyy", shownDate) as String

        Log.d("daySelected:", "$day:$month:$year")
        val datePickerListener: DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                    // For day 5 and month index 2, fromDateDisplay begins "5-Mar-". fromDatePicked
                    // adds one to the month and gives year-"3-5" with no zero padding.
                    fromDateDisplay = selectedDay.toString() + "-" + monthNames[selectedMonth] + "-" + selectedYear
                    fromDatePicked = selectedYear.toString() + "-" + (selectedMonth + 1) + "-" + selectedDay
                    val shownTime = CommonUtils.getInstance().convertToDate(fromDateTime)
                    // Date.getHours and getMinutes read the parsed value in the device's default
                    // time zone, and those values preset the time picker.
                    val hours = shownTime.getHours().toString()
                    val minutes = shownTime.getMinutes().toString()
                    Log.d("TimeSelected:", "$hours:$minutes:")

                    val nowMillis = Calendar.getInstance().timeInMillis
                    val defultDate = Date(nowMillis)
                    // Values shared with the time-set listener
                    val pickedDate = Ref.ObjectRef<Date>()
                    pickedDate.element = null
                    val pickedAmPm = Ref.ObjectRef<String>()
                    pickedAmPm.element = null
                    val selectedHour = Ref.ObjectRef<Int>()
                    selectedHour.element = 0
                    val selectedMinute = Ref.ObjectRef<Int>()
                    selectedMinute.element = 0
                    val timePickerListener: TimePickerDialog.OnTimeSetListener = MeetingTimeSetListener(
                        this@MeetingLinkActivity,
                        selectedHour,
                        selectedMinute,
                        pickedAmPm,
                        pickedDate,
                        defultDate
                    )
                    val timePickerDialog = TimePickerDialog(
                        this@MeetingLinkActivity,timePickerListener,hours.toInt(),minutes.toInt(),false)
                    timePickerDialog.setTitle(this@MeetingLinkActivity.resources.getString(R.string.select_time))
                    // The time step cannot be cancelled, so once a date is confirmed the user must
                    // also confirm a time. The to-date time picker has no such setting.
                    timePickerDialog?.setCancelable(false)
                    timePickerDialog.show()
                }
            }
        val fromDatePickerDialog = DatePickerDialog(
            this@MeetingLinkActivity,datePickerListener,year.toInt(),month.toInt() - 1,day.toInt())
        // The minimum is one second before now, so earlier days are disabled and today stays
        // selectable.
        fromDatePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000

        // Cancel only dismisses the dialog: fromDatePicked, the display text and fromDateTime keep
        // their previous values.
        fromDatePickerDialog.setOnCancelListener(
            FromDateCancelListener(
                fromDatePickerDialog
            )
        )
        fromDatePickerDialog.show()
    }

    // Same flow as showFromDatePicker, but for toDateTime and toDatePicked.
    // MeetingToTimeSetListener is built without the current-time argument.
    fun showToDatePicker() {
        val day: String
        val month: String
        val year: String
        calendar = Calendar.getInstance()
        val shownDate = CommonUtils.getInstance().convertToDate(toDateTime)
        day = DateFormat.format("dd", shownDate) as String
        month = DateFormat.format("MM", shownDate) as String
        year = DateFormat.format("yyyy", shownDate) as String
        val datePickerListener: DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                    // Month index 11 maps to "Dec" and month 12 in toDatePicked, following the
                    // same index-plus-one rule as the from date.
                    toDateDisplay = selectedDay.toString() + "-" + monthNames[selectedMonth] + "-" + selectedYear
                    toDatePicked = selectedYear.toString() + "-" + (selectedMonth + 1) + "-" + selectedDay
                    calendar.get(Calendar.HOUR_OF_DAY)
                    calendar.get(Calendar.MINUTE)
                    val shownTime = CommonUtils.getInstance().convertToDate(toDateTime)
                    val hours = shownTime.getHours().toString()
                    val minutes = shownTime.getMinutes().toString()
                    Log.d("TimeSelected:", "$hours:$minutes:")
                    val nowMillis = Calendar.getInstance().timeInMillis
                    val defultDate = Date(nowMillis)
                    // Values shared with the time-set listener
                    val pickedAmPm = Ref.ObjectRef<String>()
                    pickedAmPm.element = null
                    val pickedDate = Ref.ObjectRef<Date>()
                    pickedDate.element = null
                    val selectedHour = Ref.ObjectRef<Int>()
                    selectedHour.element = 0
                    val selectedMinute = Ref.ObjectRef<Int>()
                    selectedMinute.element = 0
                    val timePickerListener: TimePickerDialog.OnTimeSetListener = MeetingToTimeSetListener(
                        this@MeetingLinkActivity,
                        selectedHour,
                        selectedMinute,
                        pickedAmPm,
                        pickedDate
                    )
                    val timePickerDialog = TimePickerDialog(
                        this@MeetingLinkActivity,timePickerListener,hours.toInt(),minutes.toInt(),false)
                            timePickerDialog.setTitle(this@MeetingLinkActivity.resources.getString(R.string.select_time))
                    // This time picker keeps the default cancelable setting, so back or outside
                    // touch can close it without a time.
                    timePickerDialog.show()
                }
            }

        val toDatePickerDialog = DatePickerDialog(
            this@MeetingLinkActivity,datePickerListener,year.toInt(),month.toInt() - 1,day.toInt())
        // As with the from picker, past days are blocked and today stays selectable. The to date
        // is therefore not held after the from date here; that order is checked only by the update
        // path.
        toDatePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        toDatePickerDialog.setOnCancelListener(
            ToDateCancelListener(
                toDatePickerDialog
            )
        )
        toDatePickerDialog.show()
    }

    // The server message is always shown. A failed product request (123) also leaves the screen
    // through onBackPressed and then adds a second toast, which still appears because it uses the
    // application context.
    override fun showApiError(msg: String?, requestCode: Int, statusCode: Int)
    {
        CommonUtils.showToast(AppController.appContext, msg)
        if (requestCode == 123) {
            onBackPressed()
            CommonUtils.showToast(AppController.appContext, "No Product Available")
        }
    }

    // Same handling as showApiError, but the message comes from the throwable, which must be
    // non-null.
    override fun logError(throwable: Throwable?, requestCode: Int) {
        CommonUtils.showToast(AppController.appContext, throwable!!.message)
        if (requestCode == 123) {
            onBackPressed()
            CommonUtils.showToast(AppController.appContext, "No Product Available")
        }
    }

    // Dispatches on the request code given when each call was enqueued: 123 for products, 124 for
    // link creation, 126 for an invite sent, 128 for an update.
    override fun handleSuccess(`object`: Any?, requestCode: Int) {
        if (requestCode == 123) {
            val responseObject = `object` as EmbeddedResponse
            // A missing embedded block or product list throws here; an empty list closes the
            // screen instead of showing a spinner.
            productList = responseObject.embedded?.products!!
            if (productList.isEmpty()) {
                onBackPressed()
                CommonUtils.showToast(AppController.appContext, "No Product Available")
            } else {
                // The cast to List<Product> is unchecked, so null elements pass into the adapter
                // as they are.
                productAdapter = ProductSpinnerAdapter(
                    AppController.appContext,
                    productList as List<Product>
                )

                // Finds the first product whose id, as a string, equals productId; no match leaves
                // index 0. For example, productId "7" with ids 3 and 7 selects index 1.
                if (productId != null) {
                    var index = 0
                    for (i in productList.indices) {
                        if (productList[i]?.productId.toString() == productId) {
                            index = i
                            break
                        }
                    }
                    // Once the adapter is set, the spinner reports its selection through
                    // onItemSelected, which writes that item's id back into productId.
                    productSpinner.setAdapter(productAdapter) // Set the custom adapter to the spinner
                    productSpinner.setSelection(index)
                } else {
                    productSpinner.setAdapter(productAdapter) // Set the custom adapter to the spinner
                    // The first product's id is taken at once so that a link request made before
                    // any spinner event still carries a product.
                    productId = productList[0]?.productId.toString()
                }
            }
        } else if (requestCode == 124) {
            // Stores the values that sendInviteLink posts. A non-null link fills the field and
            // disables name, agenda, dates and product, with the date and text fields restyled.
            // From then on, copy-link and invite taps see a non-empty link.
            val responseObject = `object` as MeetingInfo
            hashCode = responseObject.hashcode
            inviteLink = responseObject.inviteLink
            meetingId = responseObject.meetingId
            if (responseObject.inviteLink != null) {
                linkEdit.setText(responseObject.inviteLink)
                nameEdit.isEnabled = false
                agendaEdit.isEnabled = false
                validFromClickLayout.isClickable = false
                validToClickLayout.isClickable = false
                productSpinner.isClickable = false
                productSpinner.isEnabled = false
                validToCalIcon.isEnabled = false
                validToCalIcon.isClickable = false
                validFromCalIcon.isEnabled = false
                validFromCalIcon.isClickable = false
                validFromText.setTextAppearance(R.style.textMeeting15Lightsp)
                validToText.setTextAppearance(R.style.textMeeting15Lightsp)
                nameEdit.setTextAppearance(R.style.textMeeting15Lightsp)
                agendaEdit.setTextAppearance(R.style.textMeeting15Lightsp)
                CommonUtils.showToast(AppController.appContext, responseObject.inviteLink)
            }
        } else if (requestCode == 126) {
            CommonUtils.showToast(
                AppController.appContext,
                "Meeting Invite Link has been sent successfully"
            )
            closeWithReload()
        } else if (requestCode == 128) {
            CommonUtils.showToast(
                AppController.appContext,
                resources.getString(R.string.meeting_update_msg)
            )
            closeWithReload()
        }
    }

    // Every branch calls closeWithReload, so back always broadcasts the reload and finishes,
    // whatever the link and mode. The base back behaviour is not invoked.
    override fun onBackPressed() {
        if (linkEdit.text.isEmpty() && !updateMode) {
            closeWithReload()
        } else {
            if (linkEdit.text.isNotEmpty() && updateMode) {
                closeWithReload()
            } else {
                closeWithReload()
            }
        }
    }

    // view must be non-null (!!). Ids not listed fall into the empty else and do nothing.
    override fun onClicks(view: View?) {
        when (view!!.id) {
            com.zalsarel.cyrador.R.id.mCopyLink -> {
                // A link is requested only in create mode with an empty link field, a network, and
                // all four meeting flags set. Otherwise, each missing field gets an error or a
                // toast.
                if (!updateMode) {
                    if (linkEdit.text.toString() == "") {
                        if (NetworkUtils.isNetworkAvailable(AppController.appContext)) {
                            if (nameValid && agendaValid && fromDateValid && toDateValid) {
                                val fromDate =
                                    CommonUtils.getInstance().formatDateString(fromDateTime)
                                val toDate = CommonUtils.getInstance().formatDateString(toDateTime)
                                val call =
                                    ApiClient.apiService.postInvitationLink(HashMap<String, Any?>().apply {
                                        put("productId",productId)
                                        put("fromDate",fromDate)
                                        put("toDate",toDate)
                                        // The duration is always 30; only the product, dates, name
                                        // and agenda come from the form.
                                        put("duration",30)
                                        put("name",nameEdit.text.toString())
                                        put("agenda",agendaEdit.text.toString())
                                    })
                                call.enqueue(
                                    ApiResponseCallback<MeetingInfo>(
                                        this@MeetingLinkActivity, this@MeetingLinkActivity, 124, true
                                    )
                                )
                            } else {
                                if (!nameValid) {
                                    nameEdit!!.setError(resources.getString(R.string.error_name))
                                }
                                if (!agendaValid) {
                                    agendaEdit!!.setError(resources.getString(R.string.error_agenda_name))
                                }
                                if (!fromDateValid) {
                                    CommonUtils.showToast(
                                        AppController.appContext,
                                        resources.getString(R.string.error_valid_from)
                                    )
                                }
                                if (!toDateValid) {
                                    CommonUtils.showToast(
                                        AppController.appContext,
                                        resources.getString(R.string.error_valid_to)
                                    )
                                }
                            }
                        } else CommonUtils.showToast(
                            AppController.appContext,
                            resources.getString(R.string.no_internet)
                        )
                    }
                }
                // This check runs right after enqueuing, while the field is still empty, so the
                // first tap shows no link toast. The link toast then comes from handleSuccess. A
                // later tap with a link shows it.
                if (linkEdit.text.toString() != "") {
                    CommonUtils.showToast(AppController.appContext, linkEdit.text.toString())
                }
            }
            // Requires a generated link first, then a valid email, before sendInviteLink posts the
            // invite.
            com.zalsarel.cyrador.R.id.mInviteEmail -> {
                if (linkEdit.text.toString().isEmpty()) {
                    CommonUtils.showToast(
                        AppController.appContext, resources.getString(R.string.meeting_gen_link)
                    )
                } else {
                    if (emailValid) {
                        sendInviteLink()
                    } else {
                        emailEdit.error = resources.getString(R.string.error_email)
                    }
                }
            }
            // Same rule as the email invite, but it checks phoneValid and marks the phone field.
            com.zalsarel.cyrador.R.id.mInvitePhone -> {
                if (linkEdit.text.toString().isEmpty()) {
                    CommonUtils.showToast(
                        AppController.appContext,
                        "Please Generate Meeting Link First"
                    )
                } else if (linkEdit.text.toString().isEmpty()) {
                    CommonUtils.showToast(
                        AppController.appContext, resources.getString(R.string.meeting_gen_link)
                    )
                } else {
                    if (phoneValid) {
                        sendInviteLink()
                    } else {
                        phoneEdit!!.error = resources.getString(R.string.error_phone_no)
                    }
                }
            }
            R.id.mMeetingBack -> onBackPressed()
            // In update mode with a valid contact, it checks the meeting fields and posts to
            // meetingUpdateUrl (code 128). In create mode, it sends the invite once at least one
            // contact is valid.
            R.id.mMeetingUpdate -> if (updateMode) {
                // When neither contact is valid, this branch only reports problems: a toast for a
                // missing link, otherwise errors on both phone and email.
                if (!phoneValid && !emailValid) {
                    if (linkEdit.text.toString().isEmpty()) {
                        CommonUtils.showToast(
                            AppController.appContext, "Please Generate Meeting Link First"
                        )
                    } else if (linkEdit.text.toString().isEmpty()) {
                        CommonUtils.showToast(
                            AppController.appContext, resources.getString(R.string.meeting_gen_link)
                        )
                    } else if (phoneValid && emailValid) {
                        sendInviteLink()
                    } else {
                        if (!phoneValid) {
                            phoneEdit!!.error = resources.getString(R.string.error_phone_no)
                        }
                        if (!emailValid) {
                            emailEdit!!.error = resources.getString(R.string.error_email)
                        }
                    }
                } else {
                    // Earlier contact errors are cleared before the meeting fields are checked.
                    phoneEdit!!.error = null
                    emailEdit!!.error = null
                    if (nameValid && agendaValid && fromDateValid && toDateValid) {
                        val fromDate =
                            CommonUtils.getInstance().formatDateString(fromDateTime)
                        val toDate =
                            CommonUtils.getInstance().formatDateString(toDateTime)
                        // The formatted strings are compared lexicographically. This matches time
                        // order only when formatDateString produces a fixed-width, year-first
                        // form. An equal from and to fails the check.
                        if (fromDate != null && toDate != null && (fromDate < toDate)) {
                            val call =
                                ApiClient.apiService.postDynamicWithMap(meetingUpdateUrl,
                                    HashMap<String, Any?>().apply {
                                        put("productId", productId)
                                        put("fromDate", fromDate)
                                        put("toDate", toDate)
                                        put("invitationLink", linkEdit.text.toString())
                                        put("name", nameEdit.text.toString())
                                        put("agenda", agendaEdit.text.toString())
                                        put("mobileNumber", phoneEdit.text.toString())
                                        put("email", emailEdit.text.toString())
                                    }
                                )
                            call.enqueue(
                                ApiResponseCallback(
                                    this@MeetingLinkActivity, this@MeetingLinkActivity, 128, true
                                )
                            )
                        } else {
                            CommonUtils.showToast(
                                AppController.appContext,
                                getString(R.string.DateCompareAlert)
                            )
                        }
                    } else {
                        if (!nameValid) {
                            nameEdit!!.setError(
                                resources.getString(R.string.error_name)
                            )
                        }
                        if (!agendaValid) {
                            agendaEdit!!.setError(resources.getString(R.string.error_agenda_name))
                        }
                        if (!fromDateValid) {
                            CommonUtils.showToast(
                                AppController.appContext, "From date can not be empty"
                            )
                        }
                        if (!toDateValid) {
                            CommonUtils.showToast(
                                AppController.appContext, "To date can not be empty"
                            )
                        }
                    }
                }
            } else {
                // A blank contact counts as valid when the other one is valid. For example, a
                // valid email with an empty phone sets phoneValid true, and the invite is sent.
                // These forced flags stay set for later taps.
                if (linkEdit.text.toString().isEmpty()) {
                    CommonUtils.showToast(
                        AppController.appContext, "Please Generate Meeting Link First"
                    )
                } else {
                    if (emailValid) {
                        if (phoneEdit!!.text.toString().trim().isEmpty()) {
                            phoneValid = true
                        }
                    }
                    if (phoneValid) {
                        if (emailEdit!!.text.toString().trim().isEmpty()) {
                            emailValid = true
                        }
                    }
                    if (phoneValid && emailValid) {
                        meetingUpdateButton!!.setBackground(
                            getDrawable(R.drawable.button_bg_login)
                        )
                        sendInviteLink()
                    }
                }
            }
            // The calendar icons and their surrounding rows open the same pickers.
            com.zalsarel.cyrador.R.id.mValidFromCal -> showFromDatePicker()
            com.zalsarel.cyrador.R.id.mValidFromClick -> showFromDatePicker()
            com.zalsarel.cyrador.R.id.mValidToCal -> showToDatePicker()
            com.zalsarel.cyrador.R.id.mValidToClick -> showToDatePicker()
            else -> {
            }
        }
    }

    // position indexes productList, the same list the adapter was built from. productList must
    // already be set by the 123 response.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                id: Long) {
        val selectedProduct = productList[position]
        productId = selectedProduct?.productId.toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        TODO("Not yet implemented")
    }
}
