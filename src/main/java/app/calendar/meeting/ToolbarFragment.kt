/*
 * Base fragment that hands its layout ID to Fragment and, each time it starts, installs a
 * subclass-supplied toolbar as the activity's action bar.
 */
package app.calendar.meeting

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class ToolbarFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {
    override fun onStart() {
        super.onStart()
        // Only subclasses that implement ToolbarProvider take part, and the host must be an
        // AppCompatActivity or the cast throws.
        if (this is ToolbarProvider) {
            (requireActivity() as AppCompatActivity).setSupportActionBar(getToolbar())
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
