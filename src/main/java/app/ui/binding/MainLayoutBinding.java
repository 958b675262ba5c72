package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds typed references into the main layout. Only the root, icon, header, bottom navigation and
 * the three text views are kept as fields. Callers must pass views from the same inflated
 * hierarchy.
 */
public final class MainLayoutBinding
{
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView icon;
    @NonNull
    public final RelativeLayout header;
    @NonNull
    public final BottomNavigationView bottomNavigation;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView statusText;

    public MainLayoutBinding (@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentView,
                              @NonNull FrameLayout contentFrameLayout, @NonNull ImageView iconImageView,
                              @NonNull RelativeLayout headerLayout, @NonNull BottomNavigationView bottomNavigationView,
                              @NonNull TextView titleTextView, @NonNull TextView subtitleTextView,
                              @NonNull TextView statusTextView, @NonNull View pendingCountBadgeView)
    {
        this.root = rootView;
        this.icon = iconImageView;
        this.header = headerLayout;
        this.bottomNavigation = bottomNavigationView;
        this.titleText = titleTextView;
        this.subtitleText = subtitleTextView;
        this.statusText = statusTextView;
    }
}
