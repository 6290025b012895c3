/*
 * An InputFilter that keeps an inserted span only when the whole span matches the regex, and
 * otherwise replaces it with nothing, so that edit is discarded.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Drops typed text that does not match the pattern.
 */
public class NXPPatternFilter implements InputFilter {
    private final Pattern pattern;

    public NXPPatternFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence typed = source.subSequence(start, end);
        // Null keeps the input as it is. A deletion arrives as an empty span and always passes.
        // Only the new text is matched, not the whole field: with "[0-9]+", typing "7" passes but
        // pasting "7a" is dropped whole.
        return typed.length() == 0 || pattern.matcher(typed).matches() ? null : "";
    }
}
