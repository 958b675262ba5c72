/*
 * A dialog that shows one meeting's details from its arguments bundle and handles the outcome of
 * the API request whose type is 127. onViewCreated binds the views, attaches the close, copy, edit
 * and delete listeners, and copies bundle values into the lateinit fields that those listeners
 * read later; the edit listener forwards them to MeetingLinkActivity. onStart then sizes and
 * styles the window. A successful type-127 response dismisses the dialog and broadcasts
 * "link_reload" locally. Errors of that type show a toast, and other types are ignored.
 */
package app.calendar.meeting

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.ApiResultHandler
import app.prefs.CommonUtils
import app.ui.binding.MeetingSelectDialogBinding
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.utils.AppController
import java.util.Locale

class MeetingSelectDialogFragment : DialogFragment(), ApiResultHandler {

    companion object {
        const val DEFAULT_INT = 0
    }

    lateinit var binding: MeetingSelectDialogBinding
    /**
     * These lateinit fields are set only in onViewCreated. Reading one before then, or after an
     * earlier required key threw, raises UninitializedPropertyAccessException.
     */
    lateinit var phoneno: String
    lateinit var url: String
    lateinit var email: String
    lateinit var name : String
    lateinit var mStartDateUpdate : String
    lateinit var mEndDateUpdate : String
    lateinit var mStartDate : String
    lateinit var mEndDate : String
    lateinit var mStartTime : String
    lateinit var mEndTime : String
    var isMeetingBefore: Boolean = false
    lateinit var productUrl: String
    lateinit var mProductID : String
    lateinit var mProductName : String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a LinearLayout, because onViewCreated casts it to one.
        return inflater.inflate(R.layout.meeting_select_dialog, container, false)
    }

    // 127 is the request type of the delete-meeting call
    override fun showApiError(msg: String?, apiType: Int, code: Int) {
        if (apiType == 127) {

            CommonUtils.showToast(requireContext(), msg)
        }
    }

    override fun logError(error: Throwable?, apiType: Int) {
        // For type 127 the error must be non-null or this throws; its message, possibly null, goes
        // straight to the toast.
        if (apiType == 127) {
            CommonUtils.showToast(requireContext(), error!!.message)
        }
    }

    override fun handleSuccess(response: Any?, apiType: Int) {
        // Only the request type matters here; the response body is never read.
        if (apiType == 127) {
            dismiss()
            // Sent after the dismiss() call; the "link_reload" action must match the one
            // receivers register for.
            val intent = Intent("link_reload")
            // The application context is used so that sending does not depend on the fragment
            // still being attached.
            LocalBroadcastManager.getInstance(AppController.appContext).sendBroadcast(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = this.dialog
        if (dialog != null) {
            val window: Window? = dialog.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        CommonUtils.getInstance()
        // Screen width minus a small margin
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        // For example, a 1080-pixel-wide display gives a 1030-pixel dialog, and its height follows
        // the content.
        val width = (metrics.widthPixels - 50)
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.dialog?.window?.setLayout(width, height)
        // This throws if the fragment is used without a dialog or window.
        this.dialog!!.window!!.setBackgroundDrawableResource(R.drawable.dialog_bg)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bind the dialog's views, failing on the first one that is missing
        fun missingView(id: Int) = NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val mAgenda = view.findViewById<TextView>(R.id.mAgenda) ?: throw missingView(R.id.mAgenda)
        val mClose = view.findViewById<RelativeLayout>(R.id.mClose) ?: throw missingView(R.id.mClose)
        val mCopyLink = view.findViewById<RelativeLayout>(R.id.mCopyLink) ?: throw missingView(R.id.mCopyLink)
        val mDeleteMeeting = view.findViewById<ImageView>(R.id.mDeleteMeeting) ?: throw missingView(R.id.mDeleteMeeting)
        val mEditMeeting = view.findViewById<ImageView>(R.id.mEditMeeting) ?: throw missingView(R.id.mEditMeeting)
        val mEndDateView = view.findViewById<TextView>(R.id.mEndDate) ?: throw missingView(R.id.mEndDate)
        val mLink = view.findViewById<TextView>(R.id.mLink) ?: throw missingView(R.id.mLink)
        val mMeetingParent = view.findViewById<LinearLayout>(R.id.mMeetingParent) ?: throw missingView(R.id.mMeetingParent)
        val mName = view.findViewById<TextView>(R.id.mName) ?: throw missingView(R.id.mName)
        val mProduct = view.findViewById<TextView>(R.id.mProduct) ?: throw missingView(R.id.mProduct)
        val mStartDateView = view.findViewById<TextView>(R.id.mStartDate) ?: throw missingView(R.id.mStartDate)
        val mStartDateHeading = view.findViewById<TextView>(R.id.mStartDateHeading) ?: throw missingView(R.id.mStartDateHeading)
        val mToDateHeading = view.findViewById<TextView>(R.id.mToDateHeading) ?: throw missingView(R.id.mToDateHeading)
        // The same root is passed as both the first and the last binding argument.
        val root = view as LinearLayout
        binding = MeetingSelectDialogBinding(root, mAgenda, mClose, mCopyLink, mDeleteMeeting, mEditMeeting,
                mEndDateView, mLink, mMeetingParent, mName, mProduct, mStartDateView, mStartDateHeading,
                mToDateHeading, root)

        // Listeners are attached before the fields they read are assigned. Clicks arrive only
        // after onViewCreated returns, and by then those fields are set unless a required key below threw.
        binding.mDeleteMeeting.setOnClickListener(DeleteMeetingClickListener(this))
        binding.mEditMeeting.setOnClickListener(EditMeetingClickListener(this, binding))
        binding.mClose.setOnClickListener(CloseDialogClickListener(this))
        binding.mCopyLink.setOnClickListener(CopyLinkClickListener(this, binding))

        // Arguments are required; showing the dialog without them throws here.
        val bundle = arguments!!

        // Keys read with !! are required: a missing one throws and leaves every later field
        // unassigned. Keys read without !! (product, agenda, link) may be absent, and their
        // TextViews then show no text.
        name = bundle.getString("KEY_NAME")!!
        binding.mName.text = CommonUtils.getInstance().formatName(name)

        val product = bundle.getString("KEY_PRODUCT")
        binding.mProduct.text = product

        val agenda = bundle.getString("KEY_AGENDA")
        binding.mAgenda.text = agenda

         mStartDate = bundle.getString("KEY_START_DATE")!!
         mEndDate = bundle.getString("KEY_END_DATE")!!

        mProductID = bundle.getString("KEY_MEETING_PRODUCT_ID")!!
        // This reads the same KEY_PRODUCT as the display text above, but here it must be present.
        mProductName = bundle.getString("KEY_PRODUCT")!!

        // The formatted times are stored once, then reused for the 12-hour display below and
        // forwarded unchanged by the edit listener.
        mStartTime = CommonUtils.getInstance().getTimeFormatted(bundle.getString("MEETING_FROM_TIME"))
        mEndTime = CommonUtils.getInstance().getTimeFormatted(bundle.getString("MEETING_TO_TIME"))
        mStartDateUpdate = bundle.getString("MEETING_FROM_DATE_UPDTAE")!!
        mEndDateUpdate = bundle.getString("MEETING_TO_DATE_UPDTAE")!!

        // The shown text is the raw date string, then a comma and space, then the 12-hour time
        // uppercased in the default locale. mStartDate holds that same raw date.
        val startDateTime = "${bundle.getString("KEY_START_DATE")}, ${CommonUtils.getInstance().getTimeFormat12(mStartTime).uppercase(Locale.getDefault())}"
        binding.mStartDate.text = startDateTime

        val endDateTime = "${bundle.getString("KEY_END_DATE")}, ${CommonUtils.getInstance().getTimeFormat12(mEndTime).uppercase(Locale.getDefault())}"
        binding.mEndDate.text = endDateTime

        val link = bundle.getString("KEY_LINK")
        binding.mLink.text = link

        productUrl = bundle.getString("KEY_PRODUCT_URL")!!
        phoneno = bundle.getString("KEY_MEETING_PHONE_NO")!!
        email = bundle.getString("KEY_MEETING_EMAIL")!!
        // If the key is absent, the default false selects the upcoming-meeting layout.
        isMeetingBefore = bundle.getBoolean("IS_MEETING_BEFORE", false)
        // A past meeting shows mMeetingParent and cannot be edited; a coming one can
        // (mEditMeeting).
        if(isMeetingBefore){
            binding.mEditMeeting.visibility = View.GONE
            binding.mMeetingParent.visibility = View.VISIBLE
        }else{
            binding.mEditMeeting.visibility = View.VISIBLE
            binding.mMeetingParent.visibility = View.GONE
        }
        // These are plain-text replacements, not regex. For example,
        // "meetings/5/agentMeetingLink{?projection}" becomes "meetings/5". The edit listener sends
        // this value as KEY_MEETING_UPDATE.
        url = productUrl.replace("/agentMeetingLink", "").replace("{?projection}", "")
    }
}
