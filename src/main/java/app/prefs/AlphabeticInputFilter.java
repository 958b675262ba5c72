/*
 * Text input filter that checks each inserted character against a letters-or-space pattern and
 * rebuilds the insertion from the characters that pass.
 */
package app.prefs;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Input filter that keeps only letters and spaces
public class AlphabeticInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int destend) {
        // Capacity is the length of the inserted range, the most that can be kept.
        StringBuilder stringBuilder = new StringBuilder(end - start);
        boolean keepOriginal = true;
        for (int i = start; i < end; i++) {
            char c = charSequence.charAt(i);
            // Each single character is matched on its own, so the pattern decides only one
            // character at a time; a new Pattern is compiled per character.
            Matcher matcher = Pattern.compile("^[a-zA-Z ]+$").matcher(String.valueOf(c));
            if (matcher.matches()) {
                stringBuilder.append(c);
            } else {
                keepOriginal = false;
            }
        }
        // Returning null tells the framework to accept the insertion unchanged; for example "ab c"
        // keeps everything, while "ab1c" sets keepOriginal false and yields "abc".
        if (keepOriginal) {
            return null;
        }
        if (charSequence instanceof Spanned) {
            SpannableString spannableString = new SpannableString(stringBuilder);
            // Spans are copied from the source over the kept length, starting at start, onto the
            // filtered text.
            TextUtils.copySpansFrom((Spanned) charSequence, start, start + stringBuilder.length(), null, spannableString, 0);
            return spannableString;
        }
        return stringBuilder;
    }

    public AlphabeticInputFilter(CommonUtils commonUtils) {
    }
}
