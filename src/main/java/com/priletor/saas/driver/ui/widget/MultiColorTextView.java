/*
 * TextView that colours a prefix differently from the text that follows it.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description: 多种颜色的TextView
 */

public class MultiColorTextView extends TextView {


    public MultiColorTextView(Context context) {
        super(context);
    }

    public MultiColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the prefix range gets the colour. A null prefix becomes empty and gives a 0..0 span
     * that colours nothing. Example: prefix "Total: " colours characters 0 to 7, and the text
     * keeps the default colour.
     */
    public void setText(String text, String prefix, int color) {
        SpannableString spannableString = new SpannableString((prefix != null ? prefix : "") + text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, 0, prefix != null ? prefix.length() : 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }
}
