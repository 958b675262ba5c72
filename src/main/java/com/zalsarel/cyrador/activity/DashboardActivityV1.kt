/*
 * Main dashboard screen that swaps fragments in dashboard_frame_layout from a bottom navigation
 * bar and keeps a bottom sheet hidden until asked for. setupViews builds the layout and opens a
 * dispose-reason sheet when the launching intent carries REASON_FROM. It then loads HomeFragment
 * and wires the navigation listener, the sheet behavior and the sheet's state callback. The nav
 * listener, onBackPressed and hideBottomSheet move the sheet between states, and the callback
 * re-checks the nav item of the fragment on screen whenever the sheet becomes hidden. The
 * SESSION_ACTIVITY_STATUS preference decides whether the calendar and password changes can be
 * opened.
 */
package com.zalsarel.cyrador.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.base.BaseActivity
import app.ui.binding.MainLayoutBinding
import app.prefs.CommonUtils
import app.prefs.PrefsManager
import app.call.ui.DialogDismissListener
import app.calendar.meeting.DashboardFragment
import app.calendar.meeting.DisposeReasonFragment
import app.calendar.meeting.HomeFragment
import app.calendar.meeting.LogoutDialog
import app.calendar.meeting.MonthCalendarFragment
import app.calendar.meeting.PauseReasonDialog
import app.calendar.meeting.PausedTimerFragment
import androidx.fragment.app.Fragment
import com.zalsarel.cyrador.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DashboardActivityV1 : BaseActivity() {

    lateinit var binding: MainLayoutBinding
    /**
     * This field is assigned further down in setupViews. The nav listener and hideBottomSheet read
     * it only on later user actions, after that assignment has run.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    override fun setupViews() {

        binding = MainLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent
        // Launching with REASON_FROM opens DisposeReasonFragment over the dashboard. It cannot be
        // dismissed by back or an outside touch, and call_id falls back to 0 when the extra is
        // absent.
        if (intent != null && intent.hasExtra("REASON_FROM")) {
            val disposeReasonFragment = DisposeReasonFragment()
            val bundle = Bundle()
            bundle.putString("REASON_FROM", intent.getStringExtra("REASON_FROM"))
            bundle.putInt("call_id", intent.getIntExtra("call_id", 0))
            disposeReasonFragment.arguments = bundle
            disposeReasonFragment.isCancelable = false
            disposeReasonFragment.show(supportFragmentManager, "bottomSheetDispose")

        }

        // This sets the initial screen. The listener below is registered afterwards, so this call
        // does not go through it.
        showFragment(HomeFragment())
        // Returning true makes the tapped item the checked one; returning false leaves the
        // previously checked item in place.
        binding.navView.setOnItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.nav_home -> {
                    hideBottomSheet(this)
                    showFragment(HomeFragment())
                    return@setOnItemSelectedListener true
                }

                R.id.nav_calendar -> {
                    hideBottomSheet(this)
                    // A READY status blocks the calendar with an alert. PAUSE and any other value,
                    // a missing key included, both open the calendar with the shared date and slot
                    // selection cleared.
                    if (PrefsManager.getInstance().prefs.getString(
                            "SESSION_ACTIVITY_STATUS",
                            ""
                        ) == "READY"
                    ) {
                        CommonUtils.getInstance().showAlert(this,getString(R.string.MeetingAlertMessage))
                        return@setOnItemSelectedListener false
                    } else if (PrefsManager.getInstance().prefs.getString(
                            "SESSION_ACTIVITY_STATUS",
                            ""
                        ) == "PAUSE"
                    ) {
                        CommonUtils.selectedCalendarDate = null
                        CommonUtils.selectedCalendarSlot = null
                        showFragment(MonthCalendarFragment())
                        return@setOnItemSelectedListener true
                    } else {
                        CommonUtils.selectedCalendarDate = null
                        CommonUtils.selectedCalendarSlot = null
                        showFragment(MonthCalendarFragment())
                        return@setOnItemSelectedListener true
                    }

                }

                R.id.nav_more -> {
                    // This toggles the sheet. Returning true keeps nav_more checked while the
                    // sheet is open, and the state callback below moves the check back once the
                    // sheet hides.
                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    } else
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                    return@setOnItemSelectedListener true

                }

                else -> return@setOnItemSelectedListener false

            }
        }

        bottomSheetBehavior = BottomSheetBehavior.from(binding.layoutMoreBottomsheet)
        // With peek height 0 and hiding allowed, the sheet is either expanded or out of sight, and
        // it starts hidden.
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // The activity itself is the click listener for these four views.
        binding.icon.setOnClickListener(this)
        binding.statusText.setOnClickListener(this)
        binding.titleText.setOnClickListener(this)
        binding.subtitleText.setOnClickListener(this)


        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                // Only the hidden state is handled; collapsed or dragging states leave the nav
                // selection unchanged.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    val currentFragment =
                        supportFragmentManager.findFragmentById(R.id.dashboard_frame_layout)
                    when (currentFragment) {

                        is HomeFragment -> {
                            selectNavItem(R.id.nav_home)
                        }

                        is MonthCalendarFragment -> {
                            selectNavItem(R.id.nav_calendar)
                        }

                        else -> {
                            // Any other fragment, or no fragment at all, marks nav_more.
                            selectNavItem(R.id.nav_more)
                        }
                    }
                }
            }


            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        })

    }

    // Only marks the item: setting selectedItemId would run the nav listener and replace the screen.
    fun selectNavItem(id: Int) {
        binding.navView.menu.findItem(id).isChecked = true
    }

    fun showFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        // The !! throws on a null fragment, and commit schedules the replace to run asynchronously
        // rather than at once.
        transaction.replace(R.id.dashboard_frame_layout, fragment!!, null)
        transaction.commit()
    }

    override fun onBackPressed() {

        val currentFragment = supportFragmentManager.findFragmentById(R.id.dashboard_frame_layout)

        // These three fragments act as top-level screens. Back first closes an expanded sheet and
        // otherwise finishes the activity.
        if (currentFragment is HomeFragment || currentFragment is DashboardFragment || currentFragment is PausedTimerFragment) {

            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                // The sheet is collapsed rather than hidden, which the state callback ignores, so
                // the nav item is set here by hand.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                selectNavItem(R.id.nav_home)
            } else {
                finish()
            }
        } else if (currentFragment is MonthCalendarFragment) {
            // Back from the calendar returns to home instead of leaving the dashboard.
            showFragment(HomeFragment())
            selectNavItem(R.id.nav_home)
        } else if (currentFragment is PauseReasonDialog) {
            // While PauseReasonDialog is the current fragment, back is swallowed and only a
            // message is shown.
            Toast.makeText(this, getString(R.string.on_back), Toast.LENGTH_SHORT).show()
        } else
            onBackPressedDispatcher.onBackPressed()
    }

    companion object {
        /**
         * Hides the sheet only when it is fully expanded; a collapsed or already hidden sheet is
         * left as it is. Being in the companion, it needs the activity passed in to reach the
         * behavior.
         */
        fun hideBottomSheet(activity: DashboardActivityV1) {
            if (activity.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dashboard_v1
    }

    override fun onClicks(view: View?) {

        // A null view gives a null id, which matches no branch, so nothing happens.
        when (view?.id) {

            R.id.tv_profile -> {
                val intent = Intent(this, UserProfileActivity::class.java)
                startActivity(intent)
            }

            R.id.tv_change_password -> {
                // A READY status shows a notice that cannot be cancelled instead of the password
                // screen. PAUSE and any other status open UpdatePasswordActivity.
                if (PrefsManager.getInstance().prefs.getString(
                        "SESSION_ACTIVITY_STATUS",
                        ""
                    ) == "READY"
                ) {

                    val mInflater =
                        this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val mView: View = mInflater.inflate(R.layout.dialog_alert_update_password, null)
                    val builder =
                        AlertDialog.Builder(
                            this
                        )
                    builder.setView(mView)
                    val tv_ok = mView.findViewById<TextView>(R.id.buttonOk)
                    val alert = builder.create()
                    alert.show()
                    // Back and outside taps are disabled right after show, which leaves the OK
                    // button's listener, handed this dialog, as the only control wired here.
                    alert.setCancelable(false)
                    alert.setCanceledOnTouchOutside(false)
                    tv_ok.setOnClickListener(DialogDismissListener(alert))

                } else if (PrefsManager.getInstance().prefs.getString(
                        "SESSION_ACTIVITY_STATUS",
                        ""
                    ) == "PAUSE"
                ) {
                    startActivity(Intent(this, UpdatePasswordActivity::class.java))

                } else {
                    startActivity(Intent(this, UpdatePasswordActivity::class.java))
                }
            }

            R.id.tv_logout -> {
                // The localized logout string also serves as the fragment tag.
                LogoutDialog().show(supportFragmentManager, getString(R.string.logout))
            }

            R.id.iv_close -> {
                // Like hideBottomSheet, this acts only on an expanded sheet.
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        }
    }
}
