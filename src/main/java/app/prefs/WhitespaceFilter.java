/*
 * Input filter that returns the source with plain spaces removed once any whitespace character
 * appears in the inserted range, and null otherwise.
 */
package app.prefs;

import android.text.InputFilter;
import android.text.Spanned;

public final class WhitespaceFilter implements InputFilter {

  public final int index;

  public WhitespaceFilter(int index) {
    this.index = index;
  }

  @Override
  public final CharSequence filter(
      CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
    for (int sourceIndex = start; sourceIndex < end; sourceIndex++) {
      if (Character.isWhitespace(source.charAt(sourceIndex))) {
        // Detection covers all whitespace but removal covers only ' ', e.g. "x y" becomes "xy"
        // while a tab remains.
        return source.toString().replace(" ", "");
      }
    }
    return null;
  }
}
