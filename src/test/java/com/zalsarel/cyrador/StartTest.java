/*
 * Robolectric tests of app start: a fresh install runs the splash, then four help pages, then the
 * login screen and records that help was seen; a screen opened offline shows the no-internet
 * dialog once it is told about connectivity. Each test gets its host application from
 * AppStart.host before building screens.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;


import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.activity.UpdatePasswordActivity;
import com.zalsarel.cyrador.splash.intro.HelpActivity;
import com.zalsarel.cyrador.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheHelpPagesThenTheLoginScreen() throws Exception {
        Application app = AppStart.host();
        Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The splash starts its next screen after a delay, so 1.1 s of looper time passes before
        // the started intent is read.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // Four clicks move past the last help page, and that last click starts the login screen.
        for (int page = 0; page < 4; page++) {
            helpActivity.nextButton.performClick();
        }

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default is false, so only a stored true passes.
        assertTrue(PrefsManager.getInstance().prefs.getBoolean("is_help_screen_seen", false));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
    }

    @Test
    public void offlineScreenShowsTheInternetDialog() throws Exception {
        Application app = AppStart.host();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen's connectivity check report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // The dialog is checked only after the screen has been given this connectivity report.
        AppStart.connectivity(screen);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet not available, Cross check your internet connectivity and try again",
                shadowOf(dialog).getMessage().toString());
    }
}
