/*
 * Callback for a two-way confirm or cancel choice.
 */
package app.prefs;

public interface SessionCallback {

  void onConfirm();

  void onCancel();
}
