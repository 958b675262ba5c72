/*
 * Supplies ViewPager2 with a fixed list of fragments built in advance, one page per entry.
 */
package com.zalsarel.cyrador.splash.intro

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class HelpPagerAdapter(
    private val list: List<Fragment>,
    fm: FragmentManager, lifeCycle: Lifecycle
) : FragmentStateAdapter(fm, lifeCycle) {
    override fun getItemCount(): Int = list.size

    override fun createFragment(position: Int): Fragment {
        // Hands back the stored instance for that position rather than a new fragment.
        return list[position]
    }
}
