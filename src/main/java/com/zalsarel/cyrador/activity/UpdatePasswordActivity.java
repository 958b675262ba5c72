/*
 * Lets a signed-in user change their password, then signs them out once the server accepts it.
 * setupViews wires the three password fields. A watcher on the new-password field enables the
 * confirm field only when the new value passes a format check. Tapping send validates the fields
 * and posts the form as request 107. On success, a dialog is shown. If the user confirms it, a
 * logout call goes out as request 106, and its success clears the session and closes the task.
 * Both requests report back through handleSuccess and showApiError, which branch on those ids.
 */
package com.zalsarel.cyrador.activity;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.cyrador.R;
import com.google.android.material.textfield.TextInputEditText;

import app.base.BaseActivity;
import app.callback.ObjectCallback;
import app.model.ApiStatus;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener, ApiResultHandler {
    public static final int NO_REQUEST = 0;
    public ImageView cancelImage;
    public Button sendButton;
    public TextInputEditText currentPasswordField, newPasswordField, confirmPasswordField;
    public TextView forgetPasswordText;

    @Override
    public void setupViews() {
        cancelImage = findViewById(R.id.cancel_button);
        sendButton = findViewById(R.id.button_send);
        currentPasswordField = findViewById(R.id.editTextCurrentPassword);
        newPasswordField = findViewById(R.id.editTextNewPassword);
        confirmPasswordField = findViewById(R.id.editTextConfirmPassword);
        forgetPasswordText = findViewById(R.id.user_forget);
        // Both views route taps to onClicks, which switches on the tapped view's id.
        cancelImage.setOnClickListener(this::onClicks);
        sendButton.setOnClickListener(this::onClicks);
        forgetPasswordText.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        currentPasswordField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        newPasswordField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        confirmPasswordField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        sendButton.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        cancelImage.setColorFilter(getResources().getColor(R.color.textcolor));
        // Each password entry is capped at 20 characters by the shared length filter.
        currentPasswordField.setFilters(CommonUtils.getInstance().lengthFilter(20));
        newPasswordField.setFilters(CommonUtils.getInstance().lengthFilter(20));
        confirmPasswordField.setFilters(CommonUtils.getInstance().lengthFilter(20));
        // The confirm field stays disabled until the new-password watcher below accepts the value,
        // so it cannot be filled first.
        confirmPasswordField.setEnabled(false);
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // needs a digit, a lower and an upper case letter, a special character and no whitespace
                if (Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$")
                        .matcher(text.toString().trim()).matches()) {
                    // The pattern accepts four characters, so this raises the minimum to seven.
                    // This length is taken from the trimmed text that is sent. For example,
                    // "Ab1@xyz" (7 characters) enables the confirm field, but "Ab1@xy " does not.
                    if (text.toString().trim().length() > 6) {
                        confirmPasswordField.setEnabled(true);
                        newPasswordField.setError(null);
                    } else {
                        confirmPasswordField.setEnabled(false);
                        newPasswordField.setError("Enter Valid Format");
                    }
                } else {
                    // Any text that fails the pattern lands here, including an empty field after
                    // everything is deleted.
                    confirmPasswordField.setEnabled(false);
                    newPasswordField.setError("Enter Valid Format");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the untrimmed texts. This watcher fires only when the confirm field
                // changes, so editing the new password afterwards leaves this error as it was.
                if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    confirmPasswordField.setError(null);
                } else {
                    confirmPasswordField.setError("Password doesn't match with New Password");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        NetworkUtils.isNetworkAvailable(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.update_password;
    }

    @Override
    public void showApiError(String errorMsg, int requestId, int errorCode) {
        // Progress is dismissed and the session result checked only for the change-password (107)
        // and logout (106) requests.
        if (requestId == 107 || requestId == 106) {
            CommonUtils.getInstance().dismissProgress(this);
            onSessionResult(this, errorCode, errorMsg);
        }
        // A toast with the error text is shown for every request id, including 106 and 107.
        showToast(errorMsg);
    }

    @Override
    public void logError(Throwable t, int requestId) {
        showToast(t.getMessage());
    }

    @Override
    public void onInternetStatusChanged(boolean isAvailable) {
        updateInternetDialog(this, isAvailable);
    }

    @Override
    public void onNetworkTypeChanged(String type) {

    }

    @Override
    public void handleSuccess(Object responseData, int requestId) {
        if (requestId == 107) {
            ApiStatus status = (ApiStatus) responseData;
            // The change-password response is an ApiStatus, and only the status "OK" counts as
            // success. Any other status shows the server's message instead.
            if (status.status.equals("OK")) {
                CommonUtils.getInstance().showMessageDialog(this,
                        "Password Reset Sucessfully",
                        new ObjectCallback() {
                            @Override
                            public void onResult(Object object) {
                                // The dialog reports its choice as a Boolean, and only true starts
                                // the logout.
                                if ((Boolean) object) {
                                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                        // The logout call passes this activity as its handler with
                                        // id 106, so its result comes back to the 106 branch
                                        // below.
                                        ApiClient.apiService.logout().enqueue(new ApiResponseCallback<>(
                                                UpdatePasswordActivity.this, UpdatePasswordActivity.this, 106, true));
                                    } else {
                                        CommonUtils.getInstance().showSnackbar(getApplicationContext(),
                                                getResources().getString(R.string.no_internet));
                                    }
                                }
                            }
                        });
            } else {
                showToast(status.message);
            }
        } else if (requestId == 106) {
            CommonUtils.getInstance().logout(null, null);
            // finishAffinity closes this activity and the ones below it in the task, so the user
            // is not returned to signed-in screens.
            finishAffinity();
        }
    }

    @Override
    public void onClicks(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                onBackPressed();
                break;
            case R.id.button_send:
                // Emptiness is tested on untrimmed text, so a field holding only spaces passes
                // here but is sent trimmed.
                if (currentPasswordField.getText().toString().equals("") ||
                        newPasswordField.getText().toString().equals("") || confirmPasswordField.getText().toString().equals(""))
                {

                    showToast(getResources().getString(R.string.InputFieldValidation));

                }
                else if((currentPasswordField.getText().toString()).equals(newPasswordField.getText().toString())&&(currentPasswordField.getText().toString()).equals(confirmPasswordField.getText().toString()) )
                {
                    // Reached only when the current password equals both other fields. For
                    // example, all three set to "Ab1@xyz" is refused as no change.
                    showToast(getResources().getString(R.string.PasswordChecker));
                }

                else if ((newPasswordField.getText().toString()).equals(confirmPasswordField.getText().toString())) {
                    // New and confirm match exactly here, before trimming, so the value sent below
                    // is the same as the new password.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
                    {
                        HashMap<String, String> params = new HashMap<>();
                        // The username is read from preferences under USER_NAME. If it was never
                        // stored, the default is an empty string.
                        params.put("username", PrefsManager.getInstance().preferences.getString("USER_NAME", ""));
                        params.put("oldPassword", currentPasswordField.getText().toString().trim());
                        params.put("password", confirmPasswordField.getText().toString().trim());
                        // The form is posted as request 107, and its outcome arrives in
                        // handleSuccess or showApiError.
                        ApiClient.apiService.postFormDynamic("/api/v1/assist/change-password", params
                        ).enqueue(new ApiResponseCallback<>(this, this, 107, true));
                    } else {
                        CommonUtils.getInstance().showSnackbar(getApplicationContext(), getResources().getString(R.string.no_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.PasswordConfirm));
                }
                // This runs after every send branch, including right after the request is
                // enqueued, not when its response arrives.
                CommonUtils.getInstance().dismissProgress(this);
                break;
        }
    }

}
