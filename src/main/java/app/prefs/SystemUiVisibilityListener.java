package app.prefs;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

  public final View view;

  public SystemUiVisibilityListener(View view) {
    this.view = view;
  }

  @Override
  public final void onSystemUiVisibilityChange(int visibility) {
    // Whenever the system clears the fullscreen flag, the full flag set is applied again.
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      this.view.setSystemUiVisibility(5894);
    }
  }
}
