/*
 * Checks the email field on each text change with CommonUtils.isValidEmail, then updates
 * activity.emailValid, the field error and meetingUpdateButton's background to match. A second
 * check then runs and can override a failed result. If phoneValid is already true and the trimmed
 * email is empty, the email counts as valid, the enabled background comes back and the error is
 * cleared.
 */
package app.call.ui

import android.text.Editable
import android.text.TextWatcher
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.MeetingLinkActivity
import app.prefs.CommonUtils

class EmailTextWatcher(val activity: MeetingLinkActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val valid: Boolean =
            CommonUtils.getInstance()!!.isValidEmail(this.activity.emailEdit.getText().toString().trim())
        if (!valid) {
            this.activity.emailValid = false
            this.activity.emailEdit.setError(this.activity.resources.getString(R.string.error_email))
            this.activity.meetingUpdateButton.background =
                activity.getDrawable(R.drawable.meeting_bg_rounded_side_disable)
        } else {
            this.activity.emailValid = true
            this.activity.meetingUpdateButton.background = activity.getDrawable(R.drawable.button_bg_login)
        }
        // This must come after the first branch so it can undo that branch; for example, empty
        // text with phoneValid true first sets emailValid false, then sets it back to true.
        if (this.activity.phoneValid && this.activity.emailEdit.getText().toString().trim().length == 0) {
            this.activity.emailValid = true
            this.activity.meetingUpdateButton.background = activity.getDrawable(R.drawable.button_bg_login)
            this.activity.emailEdit.setError(null)
        }
    }
}
