/*
 * Typed holder for the home screen's views, filled by a caller that passes views it has already
 * found. It does no lookups or null checks of its own.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalsarel.cyrador.calendar.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the home layout's root, back button, add button, no-internet view, tabs and CustomViewPager.
 * The calendar image, meeting tag text and rootLayout arguments have no fields.
 */
public final class HomeBinding
{
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final FloatingActionButton addButton;
    @NonNull
    public final RelativeLayout noInternetView;
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final CustomViewPager pager;


    /**
     * Arguments follow a fixed order: back button second, add-schedule button fifth, tabs and
     * pager last. Several share ImageView or RelativeLayout, so swapping two of them compiles but
     * binds the wrong view.
     */
    public HomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButtonView,
                       @NonNull ImageView calendarImageView, @NonNull TextView meetingTagView,
                       @NonNull FloatingActionButton addScheduleButton, @NonNull RelativeLayout noInternetLayout,
                       @NonNull RelativeLayout rootLayout, @NonNull TabLayout tabLayout,
                       @NonNull CustomViewPager customViewPager)
    {
        this.root = rootView;
        this.backButton = backButtonView;
        this.addButton = addScheduleButton;
        this.noInternetView = noInternetLayout;
        this.tabs = tabLayout;
        this.pager = customViewPager;
    }
}
