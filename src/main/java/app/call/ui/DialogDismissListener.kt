/*
 * Click listener that dismisses its AlertDialog, whichever view is clicked.
 */
package app.call.ui

import android.app.AlertDialog
import android.view.View

class DialogDismissListener(
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
