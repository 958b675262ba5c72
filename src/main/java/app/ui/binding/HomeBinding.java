package app.ui.binding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalsarel.cyrador.calendar.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the home layout's root, logo, add button, content container, tabs and CustomViewPager. The
 * attender image, name text and rootLayout arguments have no fields.
 */
public final class HomeBinding
{
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final FloatingActionButton addButton;
    @NonNull
    public final RelativeLayout contentContainer;
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final CustomViewPager pager;


    public HomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconImageView,
                       @NonNull ImageView attenderImageView, @NonNull TextView nameTextView,
                       @NonNull FloatingActionButton addScheduleButton, @NonNull RelativeLayout contentLayout,
                       @NonNull RelativeLayout rootLayout, @NonNull TabLayout tabLayout,
                       @NonNull CustomViewPager customViewPager)
    {
        this.root = rootView;
        this.logo = iconImageView;
        this.addButton = addScheduleButton;
        this.contentContainer = contentLayout;
        this.tabs = tabLayout;
        this.pager = customViewPager;
    }
}
