/*
 * Lets a ToolbarFragment subclass supply the toolbar, possibly null, to install as its action bar.
 */
package app.calendar.meeting

import androidx.appcompat.widget.Toolbar

interface ToolbarProvider {
    fun getToolbar(): Toolbar?

}
