/*
 * Shows the user's meeting links in a pager that cannot be swiped and has one Monthly tab, and
 * loads the links again whenever they may have changed. setupViews finds the views by id, wraps
 * them in HomeBinding, sets the content view, wires the tab and button listeners and registers the
 * "link_reload" receiver; it must run before loadMeetings, which reads the lateinit viewPager and
 * noInternetView it assigns. loadMeetings checks the network and sends the linksList request with
 * request code 125. handleSuccess copies each returned InteractionEndPoint, adding formatted
 * times, into a fresh CustomerPagerAdapter. Reloads come from the broadcast, internet status
 * reports and a RESULT_OK session result, and onDestroy unregisters the receiver.
 */
package com.zalsarel.cyrador.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.BaseActivity
import app.ui.binding.HomeBinding
import app.callback.ClickHandler
import app.customerinfo.CustomerPagerAdapter
import app.model.HalResource
import app.model.InteractionEndPoint
import app.net.ApiClient
import app.net.ApiResponseCallback
import app.net.ApiResultHandler
import app.prefs.CommonUtils
import app.call.ui.ActionClickListener
import app.call.ui.MeetingTabChangeListener
import app.call.ui.ScheduleButtonListener
import common.util.NetworkUtils
import com.zalsarel.cyrador.R
import com.zalsarel.cyrador.calendar.CustomViewPager
import com.zalsarel.cyrador.utils.AppController
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * API results reach this class through the ApiResultHandler methods, and handleSuccess tells
 * requests apart by their request code.
 */
class MeetingLinkBaseActivity : BaseActivity(), ApiResultHandler, ClickHandler {
    /**
     * Only index 0 is read, as the icon for the single Monthly tab.
     */
    private val tabIcons = intArrayOf(
            R.drawable.ic_calendar_month_black_icon,
            R.drawable.week_black_icon,
            R.drawable.day_black_icon)

    lateinit var viewPager: CustomViewPager
    lateinit var binding: HomeBinding
    private lateinit var meetingLinkPagerAdapter: CustomerPagerAdapter
    private lateinit var moveButton: FloatingActionButton
    private lateinit var backButton: ImageView
    private lateinit var noInternetView: RelativeLayout
    
    /**
     * Replaced by the server's list on each successful response.
     */
    private lateinit var interactionArrayList: ArrayList<InteractionEndPoint>
    /**
     * The list the adapter shows, built again on each response from the entries of
     * interactionArrayList.
     */
    private lateinit var interactionArrayListCopy: ArrayList<InteractionEndPoint>
    
    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun getLayoutResId(): Int = R.layout.meeting_base_activity
    // A meeting created, invited, updated or deleted is broadcast as "link_reload": the list loads again.
    private val reloadReceiver = object : android.content.BroadcastReceiver() { override fun onReceive(context: android.content.Context, intent: Intent) = loadMeetings() }
    /**
     * Unregistering here pairs with the registration in setupViews, so a broadcast after
     * destruction no longer calls loadMeetings on this activity.
     */
    override fun onDestroy() { LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver); super.onDestroy() }

    override fun setupViews() {
        val root = layoutInflater.inflate(R.layout.meeting_base_activity, null, false)
        
        // Manual view finding instead of ViewBinding
        val mBack = root.findViewById<ImageView>(R.id.mBack)
        val mCurrentDateCalender = root.findViewById<ImageView>(R.id.mCurrentDateCalender)
        val mMeetingTag = root.findViewById<android.widget.TextView>(R.id.mMeetingTag)
        val mMoveListener = root.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.mMoveListener)
        val mNoInternetView = root.findViewById<android.widget.RelativeLayout>(R.id.mNoInternetView)
        val mTabLayout = root.findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout)
        val mViewPager = root.findViewById<com.zalsarel.cyrador.calendar.CustomViewPager>(R.id.mViewPager)

        // All seven lookups must succeed; otherwise the else branch throws instead of leaving
        // lateinit fields unassigned.
        if (mBack != null && mCurrentDateCalender != null && mMeetingTag != null && 
            mMoveListener != null && mNoInternetView != null && mTabLayout != null && mViewPager != null) {
            
            // The cast throws ClassCastException if the layout's root view is not a
            // RelativeLayout.
            binding = HomeBinding(
                root as RelativeLayout,
                mBack,
                mCurrentDateCalender,
                mMeetingTag,
                mMoveListener,
                mNoInternetView,
                root,
                mTabLayout,
                mViewPager
            )
            
            setContentView(binding.root)
            
            interactionArrayList = ArrayList()
            viewPager = binding.pager
            moveButton = binding.addButton
            // Together with the touch listener below, this leaves setCurrentItem as the only way
            // the page changes.
            viewPager.setPagingEnabled(false)
            backButton = binding.backButton
            noInternetView = binding.noInternetView
            // Keeps up to two pages on each side of the current one alive instead of recreating
            // them.
            viewPager.setOffscreenPageLimit(2)

            binding.tabs.addTab(binding.tabs.newTab().setText(getString(R.string.Monthly)))

            binding.tabs.getTabAt(0)!!.setIcon(tabIcons[0])
            // SRC_IN replaces the icon's colours with colorPrimary and keeps its alpha, so the tab
            // at CURRENT_POSITION is shown tinted.
            binding.tabs.getTabAt(CommonUtils.CURRENT_POSITION)!!.icon!!.setColorFilter(
                    resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)

            binding.tabs.addOnTabSelectedListener(MeetingTabChangeListener(this))
            moveButton.setOnClickListener(ScheduleButtonListener(this))
            backButton.setOnClickListener(ActionClickListener(this))
            // Registered only when the views were found, matching the unregister in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, android.content.IntentFilter("link_reload"))
            // Consume every touch so the pages cannot be swiped
            viewPager.setOnTouchListener { _, _ -> true }
        } else {
            // The conditions are checked in order, so the first null one is reported; if both
            // mMeetingTag and mViewPager are null, the message names mMeetingTag.
            val missingId = when {
                mBack == null -> R.id.mBack
                mCurrentDateCalender == null -> R.id.mCurrentDateCalender
                mMeetingTag == null -> R.id.mMeetingTag
                mMoveListener == null -> R.id.mMoveListener
                mNoInternetView == null -> R.id.mNoInternetView
                mTabLayout == null -> R.id.mTabLayout
                else -> R.id.mViewPager
            }
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
    }

    fun loadMeetings() {
        // When online, the pager is shown before the request is sent, and the 125 passed here is
        // the code handleSuccess checks for.
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            viewPager.visibility = View.VISIBLE
            noInternetView.visibility = View.GONE
            ApiClient.apiService.linksList().enqueue(ApiResponseCallback(
                    this@MeetingLinkBaseActivity, this, 125,
                    true))
        } else {
            // When offline, the pager is hidden behind the no-internet view and no request is
            // made.
            viewPager.visibility = View.GONE
            noInternetView.visibility = View.VISIBLE
            CommonUtils.showToast(AppController.appContext, resources.getString(R.string.no_internet))
        }
    }

    /**
     * Every failure is shown the same way, whatever its request or status code.
     */
    override fun showApiError(message: String?, requestCode: Int, statusCode: Int) {
        CommonUtils.getInstance().showError(AppController.appContext, message)
    }

    override fun logError(throwable: Throwable?, requestCode: Int) {
        CommonUtils.getInstance().showError(AppController.appContext, throwable!!.message)
    }

    override fun onInternetStatusChanged(isConnected: Boolean) {
        // Every report loads the meetings again: online into the pager, offline the no-internet view.
        updateInternetDialog(this, isConnected)
        loadMeetings()
    }

    override fun onClicks(view: View) {
        TODO("Not yet implemented")
    }

    override fun handleSuccess(success: Any?, requestCode: Int) {
        // Responses with any other request code are ignored.
        if (requestCode == 125) {
            val res = success as HalResource
            // The cast throws ClassCastException if the returned list is not an ArrayList.
            interactionArrayList = res.getEmbedded().getInteractionEndPoints() as ArrayList<InteractionEndPoint>
            
            // An empty list only adds a toast; the code below still builds an empty adapter, so
            // old pages are cleared.
            if (interactionArrayList.size == 0) {
                CommonUtils.showToast(AppController.appContext, "No Meeting Schedule")
            }
            
            // Each entry is rebuilt with fromDate and toDate passed twice, plus their formatTime
            // results.
            interactionArrayListCopy = ArrayList()
            for (i in interactionArrayList.indices) {
                val name = interactionArrayList[i].name
                val fromTime = interactionArrayList[i].fromDate
                val toTime = interactionArrayList[i].toDate
                val fromTimeCopy = interactionArrayList[i].fromDate
                val toTimeCopy = interactionArrayList[i].toDate
                val fromTimeFormatted = CommonUtils.getInstance().formatTime(interactionArrayList[i].fromDate)
                val toTimeFormatted = CommonUtils.getInstance().formatTime(interactionArrayList[i].toDate)
                val agenda = interactionArrayList[i].agenda
                val link = interactionArrayList[i].link
                val productName = interactionArrayList[i].productName
                val links = interactionArrayList[i].links
                val deleteLink = interactionArrayList[i].productDeleteUrl
                val productId = interactionArrayList[i].productId
                val mobileNumber = interactionArrayList[i].mobileNumber
                val email = interactionArrayList[i].email
                val selected = interactionArrayList[i].selected
                
                interactionArrayListCopy.add(InteractionEndPoint(name, fromTime, toTime, fromTimeCopy,
                        toTimeCopy, fromTimeFormatted, toTimeFormatted, agenda, link, productName, links,
                        deleteLink, productId, mobileNumber, email, selected))
            }
            // A new adapter is made on every response and replaces the previous one in the pager.
            meetingLinkPagerAdapter = CustomerPagerAdapter(supportFragmentManager,
                    1, interactionArrayListCopy,
                    this)
            binding.pager.setAdapter(meetingLinkPagerAdapter)
            // Moves back to the page saved in CommonUtils.CURRENT_POSITION after the new adapter
            // is set.
            binding.pager.setCurrentItem(CommonUtils.CURRENT_POSITION)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer to SESSION_REQUEST_CODE reloads the list; a cancelled result
        // leaves the pages as they are.
        if (requestCode == CommonUtils.SESSION_REQUEST_CODE) {
            // runOnUiThread makes sure loadMeetings, which changes view visibility, runs on the
            // main thread.
            if (resultCode == RESULT_OK) runOnUiThread { loadMeetings() }
        }
    }
}
