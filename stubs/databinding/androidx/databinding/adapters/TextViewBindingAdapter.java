/*
 * Stand-in for the androidx data-binding runtime (androidx.databinding:databinding-adapters), which
 * no registry serves here. The TextView helpers that generated bindings call for android:text,
 * the text-change listener attributes, and the reverse side of two-way android:text binding.
 */
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

public class TextViewBindingAdapter {

    /**
     * Key of the view tag holding the TextWatcher this class installed, so that a rebind replaces
     * it instead of stacking another one. Views accept any key outside the framework's and the
     * system's package ids; 0x7e is not one that aapt gives an app.
     */
    private static final int TEXT_WATCHER_TAG_KEY = 0x7edb0002;

    private TextViewBindingAdapter() {
    }

    /**
     * Shows text unless the view already shows the same characters: setting equal text again
     * would move an EditText's cursor and, with two-way binding, start another change round.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence current = view.getText();
        if (text == current) {
            return;
        }
        if (text == null || text.length() == 0) {
            if (current == null || current.length() == 0) {
                return;
            }
        } else if (text instanceof Spanned) {
            // Spans count too: styled text that equals the shown text is left alone.
            if (text.equals(current)) {
                return;
            }
        } else if (sameCharacters(text, current)) {
            return;
        }
        view.setText(text);
    }

    /** The text shown, as a String: the value side of two-way android:text binding. */
    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    private static boolean sameCharacters(CharSequence a, CharSequence b) {
        if (b == null || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Installs one TextWatcher that forwards to the given listeners (any may be null) and, after
     * each text change, tells textAttrChanged so two-way binding can read the new text back. The
     * watcher installed by an earlier call on this view is removed; with all arguments null none
     * is left.
     */
    public static void setTextWatcher(TextView view, final BeforeTextChanged before,
            final OnTextChanged on, final AfterTextChanged after,
            final InverseBindingListener textAttrChanged) {
        TextWatcher watcher = null;
        if (before != null || on != null || after != null || textAttrChanged != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
                    if (before != null) {
                        before.beforeTextChanged(s, start, count, afterCount);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
                    if (on != null) {
                        on.onTextChanged(s, start, beforeCount, count);
                    }
                    if (textAttrChanged != null) {
                        textAttrChanged.onChange();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (after != null) {
                        after.afterTextChanged(s);
                    }
                }
            };
        }
        // The androidx class tracks the watcher through ListenerUtil under its own
        // R.id.textWatcher key; the stub stores it directly under a fixed key, and the earlier
        // watcher is removed in the same way.
        Object previous = view.getTag(TEXT_WATCHER_TAG_KEY);
        view.setTag(TEXT_WATCHER_TAG_KEY, watcher);
        if (previous instanceof TextWatcher) {
            view.removeTextChangedListener((TextWatcher) previous);
        }
        if (watcher != null) {
            view.addTextChangedListener(watcher);
        }
    }

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }
}
