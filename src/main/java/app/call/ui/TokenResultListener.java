package app.call.ui;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.DashboardActivity;

import f.d.a.b.i.c;
import f.d.a.b.i.h_2;

import java.util.Objects;

public final class TokenResultListener implements c {
    public final DashboardActivity activity;
    @Override
    public final void a(h_2 task) {
        DashboardActivity dashboardActivity = this.activity;
        Objects.requireNonNull(dashboardActivity);
        if (!task.m()) {
            return;
        }
        String token = (String) task.i();
        dashboardActivity.getString(R.string.msg_token_fmt, token);
    }
    public TokenResultListener(DashboardActivity remoteActivity) {
        this.activity = remoteActivity;
    }
}
