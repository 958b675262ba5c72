/*
 * Input filter that scans the inserted text and, if it finds any whitespace, returns the whole
 * source with plain spaces removed; null keeps the input as typed.
 */
package app.prefs;

import android.text.InputFilter;
import android.text.Spanned;

// Filter to remove space from Text Fields
public final class SpaceStrippingFilter implements InputFilter {

  public static final SpaceStrippingFilter instance = new SpaceStrippingFilter();

  @Override
  public final CharSequence filter(
      CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    for (int index = start; index < end; index++) {
      if (Character.isWhitespace(source.charAt(index))) {
        // Any whitespace triggers this, but only ' ' is removed, so "a b\t" becomes "ab\t"; the
        // returned String carries no spans.
        return source.toString().replace(" ", "");
      }
    }
    return null;
  }
}
