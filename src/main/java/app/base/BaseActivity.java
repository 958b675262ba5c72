/*
 * Abstract base for the app's screens. onCreate builds a placeholder internet dialog, registers a
 * connectivity receiver and a "PreCallBroadcast" receiver, inflates the subclass layout and then
 * calls setupViews. onResume points the static ConnectivityReceiver.listener at the resumed
 * activity, and onDestroy unregisters both receivers, so network callbacks reach the screen
 * resumed last. Pre-call broadcasts go through handlePreCallState, which writes IS_LOGIN in
 * PrefsManager and connects or ends the call through CommonUtils. Session expiry shows a blocking
 * dialog whose button logs out through LogoutOnClickListener, and all clicks are passed on to
 * onClicks.
 */
package app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.SplashScreen;
import com.zalsarel.cyrador.utils.AppController;
import com.zalsarel.cyrador.utils.ConnectivityReceiver;

import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityListener {
    /**
     * Created empty in onCreate before super.onCreate, so it is non-null once onCreate has run.
     * updateInternetDialog may replace it with a fully configured dialog.
     */
    public AlertDialog internetDialog;
    public ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Registered in onCreate and unregistered in onDestroy. Every broadcast it gets is handled as
     * if the device were connected.
     */
    public BroadcastReceiver preCallReceiver = new BroadcastReceiver() {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // A bundle without message_PreCall yields 0, the state that stores IS_LOGIN and
            // connects.
            handlePreCallState(intent.getExtras().getInt("message_PreCall", 0), true);
        }
    };

    /**
     * Called from onCreate after both receivers are registered, and the id goes straight to
     * setContentView.
     */
    public abstract int getLayoutResId();

    /**
     * Runs right after setContentView in onCreate, so the layout's views can be looked up here.
     */
    public abstract void setupViews();

    /**
     * Gets every click delivered to this activity as a View.OnClickListener, through onClick.
     */
    public abstract void onClicks(View view);

    /**
     * Empty defaults for ConnectivityListener, so subclasses override only the callbacks they
     * need.
     */
    @Override
    public void onNetworkTypeChanged(String networkType) {
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
    }

    /**
     * Only CommonUtils.SESSION_EXPIRED reacts, and any other result is ignored.
     */
    public void onSessionResult(Activity activity, int result, String errorMessage) {
        if (result == CommonUtils.SESSION_EXPIRED) {
            showSessionExpiredDialog(errorMessage);
        }
    }

    /**
     * Nothing happens when isConnected is false or when state is not 0, 1 or 2. Example: state 2
     * with CALL_TYPE "PRECALL" ends the pre-call and stores IS_LOGIN false. State 2 with any other
     * CALL_TYPE, or none stored (the default is ""), connects and stores IS_LOGIN true.
     */
    public void handlePreCallState(int state, boolean isConnected) {
        if (isConnected) {
            SharedPreferences.Editor editor;
            // State 0 stores IS_LOGIN before the connect attempt. The connect is also gated on
            // NetworkUtils.isNetworkAvailable(this).
            if (state == 0) {
                editor = PrefsManager.getInstance().preferences.edit();
                editor.putBoolean("IS_LOGIN", true);
                editor.apply();
                if (NetworkUtils.isNetworkAvailable(this)) {
                    CommonUtils.getInstance().connectCall();
                }
            } else if (state == 1 || state == 2) {
                if (PrefsManager.getInstance().preferences.getString("CALL_TYPE", "").equals("PRECALL")) {
                    CommonUtils.getInstance().endPreCall();
                    editor = PrefsManager.getInstance().preferences.edit();
                    editor.putBoolean("IS_LOGIN", false);
                    editor.apply();
                    // Returning here skips the connect below.
                    return;
                }
                // Unlike state 0, this connect has no network check, and IS_LOGIN is written after
                // connectCall rather than before it.
                CommonUtils.getInstance().connectCall();
                editor = PrefsManager.getInstance().preferences.edit();
                editor.putBoolean("IS_LOGIN", true);
                editor.apply();
            }
        }
    }

    public void showSessionExpiredDialog(String reason) {
        try {
            // Back and outside touches cannot cancel the dialog, so the neutral button, which logs
            // out and finishes the affinity, is the only way out. Any exception while building or
            // showing the dialog is swallowed.
            new AlertDialog.Builder(this).setTitle("Alert message").setMessage(reason + " Session has been expired").setCancelable(false).setNeutralButton(R.string.ok, new LogoutOnClickListener(this)).create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * visible true hides the dialog: a showing dialog is dismissed, and otherwise nothing happens.
     * visible false with the dialog already showing calls show() on it again and returns. visible
     * false with nothing showing builds a new dialog on activity, replaces the field and shows it.
     * If internetDialog is null and visible is false, isShowing throws and the catch returns
     * without building anything.
     */
    public void updateInternetDialog(Activity activity, boolean visible) {
        AlertDialog alertDialog = this.internetDialog;

        try {
            if (visible || alertDialog.isShowing()) {
                if (visible || !this.internetDialog.isShowing()) {
                    if (visible) {
                        alertDialog = this.internetDialog;
                        if (alertDialog == null) {
                            return;
                        }
                        if (!alertDialog.isShowing()) {
                            return;
                        } else {
                            alertDialog.dismiss();
                            Log.e("Internet", "Internet checker Dismiss");
                            return;
                        }
                    } else {
                        return;
                    }
                }
                this.internetDialog.show();
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            this.internetDialog = new AlertDialog.Builder(activity).create();
            this.internetDialog.setTitle("Info");
            this.internetDialog.setCancelable(false);
            this.internetDialog.setCanceledOnTouchOutside(false);
            this.internetDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
            this.internetDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // This branch runs only when visible is false, so the listener gets false and its
            // onClick does not call dismiss itself.
            this.internetDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DismissOnClickListener(visible));
            this.internetDialog.show();
            Log.e("Internet", "Internet checker show");

        }   catch (Exception e)   {
            try {
                Log.d("TAG", "Show Dialog: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Any exception from making or showing the toast is swallowed, so callers never see a failure.
     */
    public void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        onClicks(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that updateInternetDialog can call isShowing on it.
        this.internetDialog = new AlertDialog.Builder(this).create();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent mainIntent = new Intent(this, SplashScreen.class);
            // The flags send the user back to the splash screen.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // ActivityManager.isBackgroundRestricted exists only from API 28, hence the guard. The
        // result is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d("TEST", "onCreate: activityManager.isBackgroundRestricted() = " + activityManager.isBackgroundRestricted());
        }
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Newer platform versions require the export flag for runtime-registered receivers.
        // NOT_EXPORTED limits delivery to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(this.preCallReceiver, new IntentFilter("PreCallBroadcast"), Context.RECEIVER_NOT_EXPORTED); else registerReceiver(this.preCallReceiver, new IntentFilter("PreCallBroadcast"));
        // setupViews depends on this running first.
        setContentView(getLayoutResId());
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate.
        unregisterReceiver(this.preCallReceiver);
        unregisterReceiver(connectivityReceiver);
        // Another activity's onResume may already have replaced the static listener, so it is
        // cleared only while it still points here.
        if (ConnectivityReceiver.listener == this) {
            ConnectivityReceiver.listener = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        try {
            super.onRestoreInstanceState(bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent mainIntent = new Intent(this, SplashScreen.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws NullPointerException at once if the application singleton is not set.
        Objects.requireNonNull(AppController.getInstance());
        // Set on every resume so that the foreground screen gets the connectivity callbacks.
        // onDestroy clears it.
        ConnectivityReceiver.listener = this;
    }
}
