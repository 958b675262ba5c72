package app.call.ui;

import com.zalsarel.cyrador.activity.DashboardActivity;

import app.callback.ObjectCallback;

import java.util.Objects;

public final class ReadyResultCallback implements ObjectCallback {
    public final DashboardActivity activity;
    @Override
    public final void onResult(Object o) {
        DashboardActivity activity2 = this.activity;
        Objects.requireNonNull(activity2);
        if ((Boolean) o) {
            activity2.runOnUiThread(new ReadyRunnable(activity2));
        } else {
            activity2.updateSwitchState(false);
        }
    }
    public ReadyResultCallback(DashboardActivity screen) { this.activity = screen; }
}
