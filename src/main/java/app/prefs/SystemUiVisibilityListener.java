package app.prefs;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

  public final View view;

  public SystemUiVisibilityListener(View view) {
    this.view = view;
  }

  @Override
  public final void onSystemUiVisibilityChange(int visibility) {
    // Whenever the system clears bit 4, the full flag set is applied again.
    if ((visibility & 4) == 0) {
      this.view.setSystemUiVisibility(5894);
    }
  }
}
