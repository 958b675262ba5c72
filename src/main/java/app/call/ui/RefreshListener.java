/*
 * On a swipe-to-refresh gesture, it rebuilds the dashboard views with setupViews and then stops
 * the refresh indicator as soon as setupViews returns.
 */
package app.call.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalsarel.cyrador.activity.DashboardActivity;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final DashboardActivity activity;
    @Override
    public final void onRefresh() {
        DashboardActivity dashboardActivity = this.activity;
        dashboardActivity.setupViews();
        dashboardActivity.swipeRefreshLayout.setRefreshing(false);
    }
    public RefreshListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
