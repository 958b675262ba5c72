/*
 * Checks the activity's phone field again on every text change, reading the field itself rather
 * than the callback's text. A trimmed length other than 10 sets phoneValid to false, shows the
 * error and gives the update button its disabled background. Exactly 10 characters sets it valid.
 */
package app.call.ui

import android.text.Editable
import android.text.TextWatcher
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.MeetingLinkActivity

class PhoneNumberWatcher(private val activity: MeetingLinkActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val phoneNumber = activity.phoneEdit.text.toString().trim()
        
        if (phoneNumber.length != 10) {
            activity.phoneValid = false
            activity.phoneEdit.error = activity.resources.getString(R.string.error_phone_no)
            activity.meetingUpdateButton.background = activity.getDrawable(R.drawable.meeting_bg_rounded_side_disable)
        } else {
            activity.phoneValid = true
            activity.meetingUpdateButton.background = activity.getDrawable(R.drawable.button_bg_login)
        }
        
        // This runs after the length check and overrides it for an empty field when emailValid is
        // already true: the phone counts as valid and the error is cleared.
        if (activity.emailValid && activity.phoneEdit.text.toString().trim().isEmpty()) {
            activity.phoneValid = true
            activity.meetingUpdateButton.background = activity.getDrawable(R.drawable.button_bg_login)
            activity.phoneEdit.error = null
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
