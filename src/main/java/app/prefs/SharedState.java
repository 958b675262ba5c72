/*
 * Declares only a static slot of its own type, which starts null and is not set in this class.
 */
package app.prefs;

public class SharedState {

  public static SharedState instance;

}
