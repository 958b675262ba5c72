/*
 * Keeps the activity's pager and tab icon tints in step with tab selection, storing the selected
 * position in the shared CommonUtils.currentTabIndex. When a tab is selected, the pager moves, the
 * index is updated and the new tab is tinted colorPrimary. When a tab is unselected, the tab at
 * the stored index goes back to textcolor.
 */
package app.call.ui

import android.graphics.PorterDuff
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.activity.MeetingLinkBaseActivity
import com.google.android.material.tabs.TabLayout
import app.prefs.CommonUtils

class MeetingTabChangeListener(
    private val activity: MeetingLinkBaseActivity
) : TabLayout.OnTabSelectedListener {

    /**
     * Reads the stored index rather than tab: TabLayout reports the unselect before the select, so
     * the index still names the old tab. A missing tab or icon throws at !!.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        activity.binding.tabs
            .getTabAt(CommonUtils.currentTabIndex)!!
            .icon!!
            .setColorFilter(
                activity.resources.getColor(R.color.textcolor),
                PorterDuff.Mode.SRC_IN
            )
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Switch ViewPager page
        activity.binding.pager.currentItem = tab.position

        // Update index
        CommonUtils.currentTabIndex = activity.binding.pager.currentItem

        // Highlight active tab icon
        activity.binding.tabs
            .getTabAt(CommonUtils.currentTabIndex)!!
            .icon!!
            .setColorFilter(
                activity.resources.getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // No action needed
    }
}
