package com.evterel.component.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji from the EditText it watches as they are typed or pasted.
 */
public class EmojiWatcher implements TextWatcher {

    private final EditText editText;

    public EmojiWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting changes the text again, which calls this once more with nothing left to remove.
        for (int i = 0; i < s.length(); ) {
            int codePoint = Character.codePointAt(s, i);
            int len = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                s.delete(i, i + len);
                return;
            }
            i += len;
        }
    }

    /**
     * Pictographs outside the basic plane, the symbol and dingbat blocks, and the joiner and
     * variation selector that combine them.
     */
    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1F000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0x200D
                || codePoint == 0xFE0F;
    }
}
