/*
 * Text view that reveals text one character at a time by reposting a runnable on a main-thread
 * Handler. Calling animateText stores the text and resets the index, and each run shows one more
 * character until the listener is notified.
 */
package com.syvivia.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterTextView extends AppCompatTextView {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public CharSequence text;
    public int charIndex;
    public long delay = 5; // milliseconds per character
    /**
     * Bound to the main looper so that setText always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TypeWriterTextView.OnAnimationEndListener listener;

    public final Runnable typeRunnable = new Runnable() {
        @Override
        public void run() {
            // Using <= makes the last step show the whole text: for "abc" the runs show "", "a",
            // "ab" and "abc", and the fifth run calls the listener.
            if (text != null && charIndex <= text.length()) {
                setText(text.subSequence(0, charIndex++));
                handler.postDelayed(this, delay);
            } else if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    };

    public TypeWriterTextView(Context context) {
        super(context);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void animateText(CharSequence text, TypeWriterTextView.OnAnimationEndListener listener) {
        this.text = text;
        charIndex = 0;
        setText("");
        this.listener = listener;
        // Cancels any pending step from an earlier animation so that two sequences cannot
        // interleave on the same view.
        handler.removeCallbacks(typeRunnable);
        handler.postDelayed(typeRunnable, delay);
    }

    public void animateText(CharSequence text) {
        animateText(text, null);
    }

    /**
     * delay is read on every step, so a change takes effect on the next scheduled character, even
     * mid-animation.
     */
    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
