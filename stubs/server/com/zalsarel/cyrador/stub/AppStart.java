/*
 * The host's part, under Robolectric (this app's host here): what Android itself would do for the
 * app, and nothing of the app's own. host() starts the content providers the manifest declares
 * and grants the permissions the manifest asks for as a user would on first start; connectivity()
 * delivers the sticky connectivity broadcast to an activity's receivers with the activity as their
 * context, as Android does (Robolectric would hand them its ContextImpl); services() runs the
 * services the app starts and stops them. Tests call these;
 * start() is the README's start command: it runs the
 * backend and PubNub replacements, launches the launcher activity, follows every activity the app starts,
 * prints each with its visible texts and saves a PNG of the last screen (target/start.png).
 * -Dstart.helpSeen=true starts as after the help pages were seen once.
 */
package com.zalsarel.cyrador.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

import app.prefs.PrefsManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static Application host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The device plays the media the app gives it (the ringtone). An hour long, as Robolectric's
        // player spins when a looping medium ends within one jump of its clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        return app;
    }

    /** The PubNub replacement on the port of the app's setting (R.string.pubnub_origin). */
    public static PubNubServer pubnub() throws Exception {
        return PubNubServer.start(new java.net.URL("http://" + RuntimeEnvironment.getApplication().getString(
                com.zalsarel.cyrador.R.string.pubnub_origin)).getPort());
    }

    private static final java.util.Map<String, ServiceController<? extends Service>> running = new java.util.HashMap<>();
    private static Application runningIn;

    /**
     * What Android does with the services the app started or stopped since the last call: creates
     * a service on its first start and hands it each start intent; destroys it when the app stops
     * it or it stops itself. Returns the running service of that class, or null.
     */
    public static <T extends Service> T services(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (runningIn != app) {
            running.clear();
            runningIn = app;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = running.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
                running.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        running.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) {
                return false;
            }
            service.destroy();
            return true;
        });
        ServiceController<? extends Service> service = running.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** The backend replacement on the port of the app's setting (R.string.api_base_url). */
    public static BackendServer backend() throws Exception {
        return BackendServer.start(new java.net.URL(RuntimeEnvironment.getApplication().getString(
                com.zalsarel.cyrador.R.string.api_base_url)).getPort());
    }

    public static void connectivity(Activity activity) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.context == activity.getBaseContext() && receiver.intentFilter.hasAction(intent.getAction())) {
                receiver.broadcastReceiver.onReceive(activity, intent);
            }
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = backend();
        PubNubServer pubnub = pubnub();
        Application app = host();
        if (Boolean.getBoolean("start.helpSeen")) {
            PrefsManager.getInstance().prefs.edit().putBoolean("is_help_screen_seen", true).commit();
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (next != null) {
            shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            connectivity(shown);
            services(Service.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("SCREEN " + shown.getClass().getSimpleName() + ": "
                    + texts(shown.getWindow().getDecorView(), new StringBuilder()));
            next = shadowOf(app).getNextStartedActivity();
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        backend.stop();
        pubnub.stop();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
