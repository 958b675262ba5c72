/*
 * Asks the user to confirm deleting the meeting held by the owning MeetingSelectDialogFragment,
 * then soft-deletes it on the server. A click builds a non-cancelable dialog whose OK and dismiss
 * buttons both feed one callback, and that callback acts only when it receives true. With a
 * network connection it derives the meeting's URL from productUrl and posts isDeleted true and
 * isActive false, with the reply handed to an ApiResponseCallback tied to the fragment. Without a
 * connection it shows the no-internet toast.
 */
package app.calendar.meeting

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.callback.ObjectCallback
import app.net.ApiClient
import app.net.ApiResponseCallback
import app.prefs.AlertAcceptListener
import app.prefs.AlertRejectDismissListener
import app.prefs.CommonUtils
import common.util.NetworkUtils
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.utils.AppController

class DeleteMeetingClickListener(private val meetingSelectDialogFragment: MeetingSelectDialogFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val utils = CommonUtils.getInstance()
        val activity = meetingSelectDialogFragment.activity
        val customName = meetingSelectDialogFragment.name
        // The result is cast to Boolean, so whatever listener calls this must pass a Boolean or
        // the cast throws; only true leads to a request.
        val confirmDeleteCallback = object : ObjectCallback {
            override fun onResult(result: Any) {
                if (result as Boolean) {
                    // Connectivity is checked when the user confirms, not when the dialog opens.
                    if (NetworkUtils.isNetworkAvailable(meetingSelectDialogFragment.activity)) {
                        // Strips the link suffix and the URI-template placeholder, e.g.
                        // "a/b/agentMeetingLink{?projection}" becomes "a/b", so the post targets
                        // the meeting resource itself.
                        val cancelUrl = meetingSelectDialogFragment.productUrl.replace("/agentMeetingLink", "")
                            .replace("{?projection}", "")
                        val deleteBody =
                            HashMap<String, Any>()
                        // The record is flagged rather than removed: isDeleted true and isActive
                        // false are the only two fields sent.
                        deleteBody["isDeleted"] = true
                        deleteBody["isActive"] = false
                        // The fragment, the constant 127 and the true flag are passed to
                        // ApiResponseCallback unchanged; the reply is handled there.
                        ApiClient.apiService.postJsonDynamic(
                            (cancelUrl), deleteBody
                        ).enqueue(
                            ApiResponseCallback(
                                meetingSelectDialogFragment.context, meetingSelectDialogFragment,
                                127, true
                            )
                        )
                    } else {
                        CommonUtils.showToast(
                            AppController.appContext,
                            meetingSelectDialogFragment.resources.getString(R.string.no_internet)
                        )
                    }
                }
            }
        }

        // activity!! throws if the fragment is detached; the isFinishing check keeps a dialog from
        // being attached to a window that is going away.
        if (!activity!!.isFinishing) {
            // The content view is only the parent for layout parameters; attachToRoot is false, so
            // the dialog alone holds the inflated view.
            val viewGroup: ViewGroup =
                activity.findViewById<ViewGroup>(android.R.id.content)
            val dialogView: View = LayoutInflater.from(activity).inflate(
                R.layout.my_dialog_meeting_delete,
                viewGroup, false
            )
            val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
            dialogBuilder.setView(dialogView)
            val textDataTv: TextView =
                dialogView.findViewById(R.id.mTextData)
            val buttonOk: TextView = dialogView.findViewById(R.id.buttonOk)
            val textCustomName: TextView =
                dialogView.findViewById(R.id.mName)
            val buttonDismiss: TextView =
                dialogView.findViewById(R.id.buttonDismiss)
            textDataTv.setText("Do you really want to delete these details.")
            textCustomName.setText(utils.capitalizeName(customName))
            val dialog = dialogBuilder.create()
            if (!dialog.isShowing()) {
                dialog.show()
            }
            // With both flags off, back presses and outside taps do nothing, so the dialog closes
            // only through its two buttons.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            // Both buttons share confirmDeleteCallback; which value each listener passes decides
            // whether the delete request is sent.
            buttonOk.setOnClickListener(
                AlertAcceptListener(
                    dialog,
                    confirmDeleteCallback
                )
            )
            buttonDismiss.setOnClickListener(
                AlertRejectDismissListener(
                    dialog,
                    confirmDeleteCallback
                )
            )
            // The window exists once show() has run, so the background is applied to the dialog
            // that is already on screen.
            dialog.window!!
                .setBackgroundDrawableResource(R.drawable.dialog_bg)
        }
    }
}
