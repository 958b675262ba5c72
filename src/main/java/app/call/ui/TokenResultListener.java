/*
 * Completion listener for a task that returns a string: a failed task is ignored, and on success
 * the token is read and formatted into the msg_token_fmt string resource.
 */
package app.call.ui;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.DashboardActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public final class TokenResultListener implements OnCompleteListener<String> {
    public final DashboardActivity activity;
    @Override
    public final void onComplete(Task<String> task) {
        DashboardActivity dashboardActivity = this.activity;
        Objects.requireNonNull(dashboardActivity);
        if (!task.isSuccessful()) {
            return;
        }
        // getResult is called only after the success check, since it throws on a failed task.
        String token = task.getResult();
        dashboardActivity.getString(R.string.msg_token_fmt, token);
    }
    public TokenResultListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
