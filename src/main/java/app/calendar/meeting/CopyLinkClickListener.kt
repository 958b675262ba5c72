/*
 * Copies the text currently shown in the dialog's mLink view to the system clipboard and echoes it
 * in a toast. It uses the host fragment's context and activity, so a click while the fragment is
 * detached throws from requireContext or requireActivity.
 */
package app.calendar.meeting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.prefs.CommonUtils
import app.ui.binding.MeetingSelectDialogBinding

class CopyLinkClickListener(private val dialog: MeetingSelectDialogFragment, private val binding: MeetingSelectDialogBinding) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = dialog.requireContext()
        CommonUtils.getInstance()
        val activity = dialog.requireActivity()
        val dialogText = binding.mLink
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label; the pasted content is the link text read at click time.
        val clip = ClipData.newPlainText("text", dialogText.text.toString())
        clipboard.setPrimaryClip(clip)
        CommonUtils.showToast(context, dialogText.text.toString())

    }
}
