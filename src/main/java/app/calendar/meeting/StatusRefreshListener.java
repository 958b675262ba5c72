/*
 * Ends a swipe-to-refresh at once by hiding the spinner; nothing is reloaded here.
 */
package app.calendar.meeting;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class StatusRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  public final HomeFragment fragment;

  public StatusRefreshListener(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onRefresh() {
    fragment.swipeRefresh.setRefreshing(false);
  }
}
