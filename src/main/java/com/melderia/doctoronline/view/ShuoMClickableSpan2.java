/*
 * A clickable span used only for styling: it paints reply text dark grey without the link
 * underline, and its click handler does nothing.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 描述：回复内容的文字样式，无下划线的彩色文字
 */
public class ShuoMClickableSpan2 extends ClickableSpan {

    public ShuoMClickableSpan2(Context context) {
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super is not called, the default link colour and underline are never applied,
        // and these values are used instead.
        ds.setColor(Color.parseColor("#333333"));
        ds.setUnderlineText(false);
    }
}
