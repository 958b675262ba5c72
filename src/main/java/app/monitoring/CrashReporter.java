package app.monitoring;

import app.prefs.PrefsManager;

import io.sentry.Sentry;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  public static final CrashReporter instance = new CrashReporter();

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    // Reports the throwable and marks the crash, so the next start asks for a new login; this
    // handler invokes no other handler.
    Sentry.captureException(throwable);
    if (PrefsManager.getInstance().prefs != null) {
      // commit, not apply: the flag must be on disk before the process goes.
      PrefsManager.getInstance().prefs.edit().putBoolean("IS_APP_CRASHED", true).commit();
    }
  }
}
