package app.calendar.meeting

import android.view.View

class CloseDialogClickListener(private val dialog: MeetingSelectDialogFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Same dismiss() call the edit and successful-delete paths make.
        dialog.dismiss()

    }
}
