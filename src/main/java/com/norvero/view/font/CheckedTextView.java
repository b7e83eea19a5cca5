/*
 * CheckedTextView that replaces the typeface from its layout with Utils.getCustomFont right after
 * construction and keeps the already resolved style.
 */
package com.norvero.view.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

import com.norvero.util.Utils;

/**
 * 使用自定义字体的 CheckedTextView
 */
public class CheckedTextView extends AppCompatCheckedTextView {

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 保留布局里的 textStyle（粗体等）
        Typeface old = getTypeface();
        // A null typeface counts as NORMAL.
        setTypeface(Utils.getCustomFont(context), old == null ? Typeface.NORMAL : old.getStyle());
    }
}
