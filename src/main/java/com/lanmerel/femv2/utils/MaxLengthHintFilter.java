package com.lanmerel.femv2.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A length limit like InputFilter.LengthFilter that also runs onExceed whenever input was cut or
 * refused because of the limit, so the screen can show a hint.
 */
public class MaxLengthHintFilter implements InputFilter {
    private final InputFilter.LengthFilter lengthFilter;
    private final Runnable onExceed;

    public MaxLengthHintFilter(int max, Runnable onExceed) {
        this.lengthFilter = new InputFilter.LengthFilter(max);
        this.onExceed = onExceed;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = lengthFilter.filter(source, start, end, dest, dstart, dend);
        // LengthFilter returns null when the input fits unchanged; anything else means it was cut.
        if (result != null && onExceed != null) {
            onExceed.run();
        }
        return result;
    }
}
