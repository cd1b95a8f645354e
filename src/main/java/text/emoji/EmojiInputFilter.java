/*
 * Input filter for a TextView that runs inserted text through EmojiCompat once it has loaded.
 * Before it has loaded, the filter registers an init callback that later reprocesses the view's
 * whole text. The callback holds the view and the filter weakly. It acts only if this filter is
 * still in the view's filter list and the view is attached to a window, and it restores the
 * selection after replacing the text.
 */
package text.emoji;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiInputFilter implements InputFilter {
    private EmojiCompat.InitCallback delegate;
    private final TextView textView;

    EmojiInputFilter(TextView view) {
        super();
        this.textView = view;
    }

    /**
     * Creates one callback per filter, so repeated filter calls while loading register the same
     * instance.
     */
    private EmojiCompat.InitCallback getWatcher() {
        if (this.delegate == null) {
            this.delegate = new EmojiReplacer(this.textView, this);
        }
        return delegate;
    }

    /**
     * Negative positions count as missing. With one valid position a cursor is placed there, and
     * with none the selection is left as it is.
     */
    static void setSelectionSafely(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // In the layout editor, text passes through unchanged.
        if (this.textView.isInEditMode()) {
            return source;
        }
        // Load state 1 processes the text, states 0 and 3 register the callback, and any other
        // state passes the text through.
        final int res = EmojiCompat.get().getLoadState();
        switch (res) {
            case 1:
                // Skip processing when the view's whole current text is being set again.
                if ((dend != 0 || dstart != 0 || dest.length() != 0 || source != this.textView.getText())
                        && source != null) {
                    // Only source[start, end) is being inserted, so it is cut out before
                    // processing. For example, "abc" with start 1 and end 3 processes "bc".
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    source = EmojiCompat.get().process(source, 0, source.length());
                }
                return source;
            case 0:
            case 3:
                // Not loaded yet: the text is processed once initialization finishes.
                EmojiCompat.get().registerInitCallback(getWatcher());
                return source;
            default:
                return source;
        }
    }

    /**
     * Weak references keep a pending callback held by EmojiCompat from keeping the view or filter
     * alive.
     */
    private static class EmojiReplacer extends EmojiCompat.InitCallback {
        private final Reference<TextView> viewRef;
        private final Reference<EmojiInputFilter> filterRef;

        EmojiReplacer(TextView view, EmojiInputFilter filter) {
            super();
            this.viewRef = new WeakReference<>(view);
            this.filterRef = new WeakReference<>(filter);
        }

        /**
         * Filters are compared by identity, so an equal but different filter does not count.
         */
        private boolean isFilterAttached(TextView view, InputFilter filter) {
            if ((filter == null) || (view == null)) {
                return false;
            }
            InputFilter[] filters = view.getFilters();
            if ((filters == null)) {
                return false;
            }
            for (int i = 0;
                 (i < filters.length); i++) {
                if ((filters[i] == filter)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onInitialized() {
            super.onInitialized();

            final TextView textView = this.viewRef.get();
            // Returns when the view or filter has been collected, or when the filter has been
            // removed from the view.
            if (!isFilterAttached(textView, this.filterRef.get())) {
                return;
            }
            if ((textView.isAttachedToWindow())) {
                final CharSequence text = textView.getText();
                final CharSequence transformed = EmojiCompat.get().process(text);
                // process returns the same instance when nothing changed, and setText is then
                // skipped.
                if ((text == transformed)) {
                    return;
                }
                // The selection is read from the transformed text before setText and reapplied to
                // it afterwards.
                final int selStart = Selection.getSelectionStart(transformed);
                final int selEnd = Selection.getSelectionEnd(transformed);
                textView.setText(transformed);
                if (transformed instanceof Spannable) {
                    setSelectionSafely((Spannable) transformed, selStart, selEnd);
                }
            }
        }
    }
}
