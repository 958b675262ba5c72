/*
 * A login screen that checks an email address or mobile number and a password as they are typed,
 * then sends them as network task 101. A successful agent token has its user details saved in
 * preferences, and DashboardActivityV1 opens. setupViews wires up the views, input filters and
 * text watchers, and shows a logout reason dialog when the launching intent carries a known
 * message code. The watchers set emailValid and passwordValid, which the login tap reads. onPause
 * and onResume save the login id to the separate loginPrefs store and fill it back in.
 */
package com.zalsarel.cyrador.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalsarel.cyrador.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseActivity;
import app.call.ui.DismissDialogListener;
import app.model.AuthToken;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiResultHandler {

    public TextView forgetPasswordView;
    public Button loginButton;
    /**
     * loginId and password hold the field text from the last login tap; onPause looks at both
     * before it saves anything.
     */
    public String loginId;
    public String password;
    public String logoutMessage = "";
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public TextInputLayout passwordInputLayout;
    /**
     * Only the text watchers set these flags. Text put in by onResume's setText also fires a
     * watcher, so the flags still match that text.
     */
    public boolean emailValid, passwordValid;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void setupViews() {

        loginButton = findViewById(R.id.button_login);
        forgetPasswordView = findViewById(R.id.forget_password);
        emailInput = findViewById(R.id.editTextTextEmailAddress);
        passwordInput = findViewById(R.id.editTextTextPassword);
        TextInputLayout emailInputLayout = findViewById(R.id.email_input);
        passwordInputLayout = findViewById(R.id.password_input);


        forgetPasswordView = findViewById(R.id.forget_password);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        if (!NetworkUtils.isNetworkAvailable(this)){
            // do nothing
        }

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // When the extra is absent, getStringExtra returns null, the equals call throws,
                // and the empty catch leaves the screen without a dialog.
                logoutMessage = intent.getStringExtra("message_logout");
                // Four codes map to fixed messages; any other value shows no dialog.
                if (logoutMessage.equals("Socket_disconnect")) {
                    showLogoutDialog("Internet is not connecting within a minute. Please check and login Again!");
                } else if (logoutMessage.equals("Msg_Logout")) {
                    showLogoutDialog("You are logged in with other System. Session Expired!");
                }else if (logoutMessage.equals("MSG_NOTPICKRING")) {
                    showLogoutDialog("You have killed your app on incoming call. Please login again!");
                }else if (logoutMessage.equals("CALL_KILL")) {
                    showLogoutDialog("You have killed your app on Live Call. Please login again!");
                }
            } catch (Exception ignored) {

            }
        }
        emailInput.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        passwordInput.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        loginButton.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));

        // Both fields are limited through CommonUtils.lengthFilters: 50 for the id and 20 for the
        // password.
        emailInput.setFilters(CommonUtils.getInstance().lengthFilters(50));
        passwordInput.setFilters(CommonUtils.getInstance().lengthFilters(20));
        emailInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Validity is cleared on every change and set true only by a branch that passes.
                emailValid = false;
                if (s.length() == 0) {

                    emailInput.setError(getResources().getString(R.string.email_empty_alert));
                } else {
                    String emailId = s.toString();
                    // Accept a mobile number (10 digits or with country code) or an email address
                    if (!emailId.matches("[0-9]+") && !emailId.matches("\\+[0-9]{10,13}")) {
                        if (!Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
                            emailInput.setError("Please enter valid email");
                            emailInput.requestFocus();
                        } else {
                            emailValid = true;
                        }
                    } else if (emailId.length() != 10 && emailId.length() != 13) {
                        emailInput.setError("Please enter valid mobile number");
                        emailInput.requestFocus();
                    } else {
                        emailValid = true;
                    }

                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Any non-empty password is valid, and the visibility toggle is shown only while
                // there is text.
                if (s.length() == 0) {
                    passwordValid = false;
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    passwordInput.setError(getResources().getString(R.string.password_empty_alert));


                } else {
                    passwordInput.setError(null);
                    passwordValid = true;
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(true);

                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows a custom-layout dialog with the given message. Back presses and outside taps cannot
     * close it, and its OK view gets a DismissDialogListener built around this dialog.
     */
    public final void showLogoutDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_alert_logout_message, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog;

        final TextView buttonOk = view.findViewById(R.id.buttonOk);

        final TextView textData = view.findViewById(R.id.mTextData);
        textData.setText(message);

        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        buttonOk.setOnClickListener(new DismissDialogListener(dialog));

    }


    /**
     * Server error messages are shown as they are in a toast.
     */
    @Override
    public void showApiError(String message, int taskId, int statusCode) {
        showToast(message);

    }

    @Override
    public void logError(Throwable error, int taskId) {
        CommonUtils.getInstance().showMessage(getApplicationContext(),error.getMessage());
    }

    @Override
    public void handleSuccess(Object successResponse, int taskId) {
        // Only the login task, 101, is acted on.
        switch (taskId) {

            case 101: {
                AuthToken token = (AuthToken) successResponse;
                // A token that carries an error is a rejected login. Its errorDescription is
                // shown, or a generic retry text with the exception message if that throws.
                if (token.error!=null) {
                    try{
                        showToast(token.errorDescription);
                    }catch (Exception e){
                        showToast("Please try again.. "+ e.getMessage());
                    }
                } else {
                    // Only tokens whose first role is ROLE_AGENT are accepted; a null or empty
                    // role list gets the unauthorized message.
                    if (token.roles!=null && token.roles.size()!=0 && token.roles.get(0).equals("ROLE_AGENT")) {
                        // Each value gets its own editor and apply, which ends the same as one
                        // batched edit. UER_NAME and UER_ALIAS both take token.name, and
                        // IncomingCallUi shows UER_ALIAS as the agent name.
                        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                        editor.putBoolean("IS_LOGIN", true);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("AUTH_TOKEN", token.accessToken);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("UER_NAME", token.name);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("UER_ALIAS", token.name);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("USER_EMAIL", token.email);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("USER_ORG_UNIT_ID", token.organizationUid);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("USER_UNIQUE_ID", token.userUniqueCode);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("BUSINES_UNIT_UID", token.businessUnitUid);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("USER_NAME", token.username);
                        editor.apply();
                        editor = PrefsManager.getInstance().prefs.edit();
                        editor.putString("JTI", token.jti);
                        editor.apply();

                        Intent i = new Intent(this, DashboardActivityV1.class);
                        startActivity(i);
                        // Finishing removes the login screen from the back stack once the
                        // dashboard is launched.
                        finish();


                    } else {
                       showToast(getResources().getString(R.string.un_authorized));

                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClicks(View view) {

        // Branches on the id of the tapped view: the login button or the forgot-password link.
        switch (view.getId()) {

            case R.id.button_login:
                loginId = emailInput.getText().toString();
                password = passwordInput.getText().toString();

                // Hide soft key board
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                if (emailValid && passwordValid) {

                    String userId = loginId;
                    if (!loginId.contains("@")) {
                        if (!loginId.contains("+91")) {
                            userId = "+91" + loginId;
                        }
                    }

                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        ApiClient.apiService.login(NetworkUtils.buildLoginRequest(userId, password))
                                .enqueue(new ApiResponseCallback<>(LoginActivity.this, this, 101, true));
                    } else {
                        CommonUtils.getInstance().showMessage(getApplicationContext(), getResources().getString(R.string.no_internet));
                    }

                } else {
                    // When both fields are non-empty but invalid, no toast appears; the user sees
                    // the error set by the watcher.
                    if (emailInput.getText().length() == 0) {
                        showToast(getResources().getString(R.string.email_empty_alert));
                    } else if (passwordInput.getText().length() == 0) {
                        showToast(getResources().getString(R.string.password_empty_alert));
                    }
                }
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The id is saved only after a login tap with both fields non-empty, because loginId and
        // password are read only in that tap.
        if (loginId!=null && password!=null && !loginId.isEmpty() && !password.isEmpty()){
            SharedPreferences.Editor editor = PrefsManager.getInstance().loginPrefs.edit();
            editor.putString("LOGIN_ID", loginId);
            editor.apply();
            editor = PrefsManager.getInstance().loginPrefs.edit();
            // Only the login id is kept; any LOGIN_PASS entry is removed.
            editor.remove("LOGIN_PASS");
            editor.apply();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String savedLoginId = PrefsManager.getInstance().loginPrefs.getString("LOGIN_ID", "");

        // Restores the saved id into the field, and that sets emailValid through the watcher.
        if (!savedLoginId.isEmpty()){
            emailInput.setText(savedLoginId);
        }
    }

    public void onMessageReceived(String message) {
    }

    public void onConnectionChanged(boolean connected) {
    }
}
