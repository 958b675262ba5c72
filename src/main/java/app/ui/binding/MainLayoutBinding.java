package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalsarel.cyrador.R;

/**
 * Holds typed references into activity_dashboard_v1. Only the root, icon, the more sheet, bottom
 * navigation and the three text views are kept as fields. Callers must pass views from the same
 * inflated hierarchy.
 */
public final class MainLayoutBinding
{
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final ImageView icon;
    @NonNull
    public final RelativeLayout layoutMoreBottomsheet;
    @NonNull
    public final BottomNavigationView navView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView statusText;

    public MainLayoutBinding (@NonNull CoordinatorLayout rootView,
                              @NonNull FrameLayout contentFrameLayout, @NonNull ImageView iconImageView,
                              @NonNull RelativeLayout headerLayout, @NonNull BottomNavigationView bottomNavigationView,
                              @NonNull TextView titleTextView, @NonNull TextView subtitleTextView,
                              @NonNull TextView statusTextView)
    {
        this.root = rootView;
        this.icon = iconImageView;
        this.layoutMoreBottomsheet = headerLayout;
        this.navView = bottomNavigationView;
        this.titleText = titleTextView;
        this.subtitleText = subtitleTextView;
        this.statusText = statusTextView;
    }

    @NonNull
    public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater)
    {
        return bind(inflater.inflate(R.layout.activity_dashboard_v1, null, false));
    }

    /**
     * The sheet's close icon and its profile, change-password and logout rows are icon, titleText,
     * subtitleText and statusText. A missing view throws NullPointerException naming its id.
     */
    @NonNull
    public static MainLayoutBinding bind(@NonNull View view)
    {
        return new MainLayoutBinding((CoordinatorLayout) view,
                required(view, R.id.dashboard_frame_layout), required(view, R.id.iv_close),
                required(view, R.id.layout_more_bottomsheet), required(view, R.id.nav_view),
                required(view, R.id.tv_profile), required(view, R.id.tv_change_password),
                required(view, R.id.tv_logout));
    }

    @NonNull
    private static <T extends View> T required(@NonNull View rootView, int id)
    {
        T view = rootView.findViewById(id);
        if (view == null)
        {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }
}
