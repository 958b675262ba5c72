/*
 * Builds its whole view tree in code rather than from a layout file. onCreate first calls
 * createBinding, which also assigns nextButton. It then gives the pager its adapter before the tab
 * mediator attaches, and only then sets the button's listener.
 */
package com.zalsarel.cyrador.splash.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.prefs.PrefsManager
import app.ui.binding.PagerLayoutBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zalsarel.cyrador.activity.LoginActivity

/**
 * First-start help: the four HelpFragment pages in a ViewPager2, numbered by the tabs below. The
 * button turns to the next page; on the last page it records is_help_screen_seen, which
 * SplashScreen reads, and opens the login screen.
 */
class HelpActivity : AppCompatActivity() {

    lateinit var binding: PagerLayoutBinding
    /**
     * Lateinit, assigned inside createBinding. Reading it before createBinding has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nextButton: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the setOnClickListener call below, because this call is what assigns
        // nextButton.
        binding = createBinding()
        setContentView(binding.root)

        val pages: List<Fragment> = listOf(
            HelpFragment.newInstance(1),
            HelpFragment.newInstance(2),
            HelpFragment.newInstance(3),
            HelpFragment.newInstance(4)
        )
        binding.pager.adapter = HelpPagerAdapter(pages, supportFragmentManager, lifecycle)
        // attach needs the adapter already set on the pager, or it throws IllegalStateException.
        // Positions 0 to 3 become tab labels "1" to "4".
        TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
            tab.text = (position + 1).toString()
        }.attach()

        nextButton.setOnClickListener {
            // With four pages, positions 0, 1 and 2 advance by one. On position 3 the button
            // finishes instead.
            if (binding.pager.currentItem < pages.size - 1) {
                binding.pager.currentItem = binding.pager.currentItem + 1
            } else {
                finishHelp()
            }
        }
    }

    private fun finishHelp() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read later in the same process already sees true.
        PrefsManager.getInstance().prefs.edit().putBoolean("is_help_screen_seen", true).apply()
        startActivity(Intent(this, LoginActivity::class.java))
        // Removes this screen from the back stack, so Back from the login screen does not return
        // to the help pages.
        finish()
    }

    /**
     * The pager over the tabs, with the button above the tabs' end.
     */
    private fun createBinding(): PagerLayoutBinding {
        val root = ConstraintLayout(this)
        val pager = ViewPager2(this)
        // ConstraintLayout constraints refer to views by id, so each view needs one.
        // generateViewId returns ids that do not clash with resource ids.
        pager.id = View.generateViewId()
        val tabs = TabLayout(this)
        tabs.id = View.generateViewId()
        nextButton = FloatingActionButton(this)
        nextButton.id = View.generateViewId()
        nextButton.setImageResource(android.R.drawable.ic_media_next)
        nextButton.contentDescription = "Next"

        // A size of 0 means match-constraint, so the pager stretches from the parent's top down to
        // the top of the tabs.
        val pagerParams = ConstraintLayout.LayoutParams(0, 0)
        pagerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        pagerParams.bottomToTop = tabs.id
        root.addView(pager, pagerParams)

        val tabsParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        tabsParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        tabsParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        tabsParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        root.addView(tabs, tabsParams)

        // 16 dp in pixels. For example, a density of 2.0 gives 32 px.
        val margin = (16 * resources.displayMetrics.density).toInt()
        val buttonParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        buttonParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // Anchors the button above the tabs at the end edge, so it floats over the bottom of the
        // pager.
        buttonParams.bottomToTop = tabs.id
        buttonParams.setMargins(margin, margin, margin, margin)
        root.addView(nextButton, buttonParams)

        return PagerLayoutBinding(root, nextButton, tabs, pager)
    }
}
