/*
 * Lazily created shared holder for two private SharedPreferences stores read through the
 * application context.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.model.Field;

import com.zalsarel.cyrador.utils.AppController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PrefsManager {
  public static PrefsManager instance = null;
  public SharedPreferences loginPrefs;
  public SharedPreferences prefs;
  /**
   * The same store object as prefs, under the name most callers use.
   */
  public SharedPreferences preferences;

  /**
   * When the application context is still null, all stores stay null and only a debug line is
   * logged.
   */
  public PrefsManager() {
    Context appContext = AppController.appContext;
    if (appContext != null) {
      this.prefs = appContext.getSharedPreferences("CyraDor", Context.MODE_PRIVATE);
      this.preferences = this.prefs;
      this.loginPrefs = AppController.appContext.getSharedPreferences("CyraDor_Login", Context.MODE_PRIVATE);
      return;
    }
    Log.d("CommonUtils_Cyrador", "MySharedPreference: Null Context");
  }

  /**
   * The first call creates the instance and later calls reuse it, so an instance created before
   * the context exists keeps null stores.
   */
  public static PrefsManager getInstance() {
    if (instance == null) {
      instance = new PrefsManager();
    }
    return instance;
  }

  /**
   * Clears only the main store, not loginPrefs; apply writes to disk in the background.
   */
  public void clearPrefs() {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.clear();
    editor.apply();
  }

  /**
   * Reads the JSON under the key as a list of Field; a missing key gives "", for which Gson
   * returns null rather than an empty list.
   */
  public ArrayList<Field> loadList(String key) {
    return (ArrayList) new Gson().fromJson(this.prefs.getString(key, ""), new TypeToken<ArrayList<Field>>() {
    }.getType());
  }
}
