package app.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

import app.model.ErrorResponse;
import app.prefs.CommonUtils;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a reply to the screen that sent the request, tagged with the caller's request id:
 * 2xx -> handleSuccess, any other code -> showApiError with the error body's message, no reply ->
 * logError. ApiClient delivers these on the main thread.
 *
 * With showProgress a progress dialog is shown over the sending activity and kept in
 * CommonUtils.progressDialog, where the reply (or the screen, through CommonUtils.dismissProgress)
 * dismisses it. With false nothing is touched here, so such a callback may be made and sent on a
 * worker thread (the interaction log does that).
 */
public class ApiResponseCallback<T> implements Callback<T> {
    public final Context context;
    public final ApiResultHandler handler;
    public final int requestId;
    public final boolean showProgress;

    public ApiResponseCallback(Context context, ApiResultHandler handler, int requestId, boolean showProgress) {
        this.context = context;
        this.handler = handler;
        this.requestId = requestId;
        this.showProgress = showProgress;
        if (showProgress && context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils commonUtils = CommonUtils.getInstance();
                    if (commonUtils.progressDialog == null || !commonUtils.progressDialog.isShowing()) {
                        Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(new ProgressBar(activity));
                        dialog.setCancelable(false);
                        dialog.show();
                        commonUtils.progressDialog = dialog;
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissProgress();
        if (response.isSuccessful()) {
            handler.handleSuccess(response.body(), requestId);
        } else {
            handler.showApiError(errorMessage(response), requestId, response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissProgress();
        handler.logError(t, requestId);
    }

    private void dismissProgress() {
        if (showProgress && context instanceof Activity) {
            CommonUtils.getInstance().dismissProgress((Activity) context);
        }
    }

    /**
     * error_description (OAuth errors) before message; an error body that is not JSON gives the
     * HTTP reason phrase.
     */
    private String errorMessage(Response<T> response) {
        try {
            ErrorResponse error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (error != null) {
                return error.errorDescription != null ? error.errorDescription : error.message;
            }
        } catch (Exception e) {
            // not JSON: fall through to the status line
        }
        return response.message();
    }
}
