package app.calendar.meeting

import android.content.Intent
import android.view.View
import app.prefs.CommonUtils
import app.ui.binding.MeetingSelectDialogBinding
import com.zalsarel.cyrador.activity.MeetingLinkActivity

class EditMeetingClickListener(private val dialog: MeetingSelectDialogFragment, private val binding: MeetingSelectDialogBinding) : View.OnClickListener {
    override fun onClick(v: View?) {
        val i = Intent(dialog.activity, MeetingLinkActivity::class.java)
        // Sends the displayed text, so MEETING_NAME carries the name after formatName, not the raw
        // KEY_NAME value.
        i.putExtra("MEETING_NAME", binding.mName.text)
        i.putExtra("MEETING_AGENDA", binding.mAgenda.text)
        i.putExtra("MEETING_LINK", binding.mLink.text)
        // These key strings are spelled exactly as the ones onViewCreated reads from its bundle and must
        // match what MeetingLinkActivity reads.
        i.putExtra("MEETING_FROM_DATE_UPDTAE", dialog.mStartDateUpdate)
        i.putExtra("MEETING_TO_DATE_UPDTAE", dialog.mEndDateUpdate)
        i.putExtra("MEETING_FROM_DATE", dialog.mStartDate)
        i.putExtra("MEETING_FROM_TIME", dialog.mStartTime)
        i.putExtra("MEETING_TO_DATE", dialog.mEndDate)
        i.putExtra("MEETING_TO_TIME", dialog.mEndTime)
        i.putExtra("MEETING_UPDATE", true)
        i.putExtra("KEY_MEETING_UPDATE", dialog.url)
        i.putExtra("KEY_MEETING_PHONE_NO", dialog.phoneno)
        i.putExtra("KEY_MEETING_EMAIL", dialog.email)
        i.putExtra("KEY_MEETING_PRODUCT_ID", dialog.mProductID)
        i.putExtra("KEY_PRODUCT", dialog.mProductName)



        // The result returns under REQ_MEETING_LINK; nothing starts when activity is null.
        dialog.activity?.startActivityForResult(i, CommonUtils.REQ_MEETING_LINK)
        dialog.dismiss()

    }
}
