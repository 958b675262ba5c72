/*
 * Checks the agenda field on each text change: blank or whitespace-only text clears
 * activity.agendaValid and sets an error on agendaEdit, and any other text sets agendaValid.
 */
package app.call.ui

import android.text.Editable
import android.text.TextWatcher
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.MeetingLinkActivity

class AgendaTextWatcher(val activity: MeetingLinkActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads agendaEdit directly rather than s. The valid path only sets the flag and does not
        // call setError, so any error shown earlier is left as it is.
        val name: String = this.activity.agendaEdit.getText().toString()
        if (name.trim().length == 0) {
            this.activity.agendaValid = false
            this.activity.agendaEdit.setError(this.activity.resources.getString(R.string.error_agenda_name))
        } else {
            this.activity.agendaValid = true
        }
    }
}
