/*
 * A clickable span used only for styling: it paints comment-count text blue without the link
 * underline, and clicking does nothing.
 */
package com.melderia.doctoronline.view;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 描述：评论数的文字样式，无下划线的彩色文字
 */
public class ShuoMClickableSpan3 extends ClickableSpan {

    public ShuoMClickableSpan3(FragmentActivity context) {
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super is not called, ClickableSpan's default link colour and underline are
        // replaced by these values.
        ds.setColor(Color.parseColor("#2D8CF0"));
        ds.setUnderlineText(false);
    }
}
