/*
 * Shows action_renzheng_layout as a full-width, content-height popup over a translucent gray
 * background, with no callback. Clicking the outside view dismisses it, and so does touching the
 * root anywhere a child does not consume the touch. Callers only build it and position it
 * themselves.
 */
package com.melderia.doctoronline.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melderia.doctoronline.R;

public class ActionRenzhengDialog extends PopupWindow {
    private View mMenuView;

    public ActionRenzhengDialog(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.action_renzheng_layout, null);
        View mOutside = mMenuView.findViewById(R.id.outside);
        mOutside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xc0999999);
        this.setBackgroundDrawable(dw);
        // This fires for any touch action, including the first down, and returns true, so a single
        // touch on the root closes the popup and the event goes no further.
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }
}
