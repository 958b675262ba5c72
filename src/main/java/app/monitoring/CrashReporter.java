package app.monitoring;

import io.sentry.Sentry;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  public static final CrashReporter instance = new CrashReporter();

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    // Only reports the throwable; this handler invokes no other handler.
    Sentry.captureException(throwable);
  }
}
