/*
 * Holds the root ConstraintLayout, TabLayout and ViewPager2 of a tabbed pager screen. The caller
 * supplies views it has already found, and nothing is looked up or null-checked here.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class PagerLayoutBinding
{
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final ViewPager2 pager;

    public PagerLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull FloatingActionButton addButton,
                              @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager2)
    {
        this.root = rootView;
        this.tabs = tabLayout;
        this.pager = viewPager2;
    }
}
