package app.call.ui

import android.view.View
import com.zalsarel.cyrador.activity.MeetingLinkBaseActivity

class ActionClickListener(
    private val activity: MeetingLinkBaseActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Every click goes to the screen's handleClick, whichever view was clicked.
        activity.handleClick()
    }
}
