/*
 * Supplies the Sentry Android options: every report is marked with the release environment and,
 * when the main preferences hold a non-empty stored user id, that id becomes the distinct id.
 */
package app.monitoring;

import android.text.TextUtils;

import app.prefs.PrefsManager;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {

  public static final SentryConfigurator instance = new SentryConfigurator();

  @Override
  public final void configure(SentryAndroidOptions options) {
    options.setEnvironment("release");

    // Tag reports with the stored user id, if any
    String userId = PrefsManager.getInstance().prefs.getString("USER_UNIQUE_ID", "");
    // A missing key yields the empty default, so no distinct id is set.
    if (!TextUtils.isEmpty(userId)) {
      options.setDistinctId(userId);
    }
  }
}
