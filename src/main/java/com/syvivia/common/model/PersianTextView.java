/*
 * Text view that applies the shared Persian typeface on construction and rewrites every text
 * passed to setText through FormatHelper.toPersianNumber. Both steps run for all three
 * constructors, so inflating from XML or creating the view in code behaves the same.
 */
package com.syvivia.common.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvivia.common.utility.FontHelper;
import com.syvivia.common.utility.FormatHelper;

public class PersianTextView extends AppCompatTextView {
    public PersianTextView(Context context) {
        super(context);
        // isInEditMode is true in the layout editor preview, where FontHelper is skipped and the
        // default font is shown.
        if (!isInEditMode())
            this.setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            this.setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            this.setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // toString drops any spans, so styled text loses its styling here; null is passed on
        // unchanged rather than converted.
        super.setText(text!=null ? FormatHelper.toPersianNumber(text.toString()):text, type);
    }
}
