/*
 * Passes every click on its view to activity.onClicks, handing over the clicked view unchanged.
 */
package app.call.ui

import android.view.View
import com.zalsarel.cyrador.activity.MeetingLinkActivity

class ValidToClickListener(val activity: MeetingLinkActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        this.activity.onClicks(v)
    }
}
