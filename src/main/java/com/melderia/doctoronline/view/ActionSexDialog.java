/*
 * Offers a two-choice bottom popup from action_sheet_layout. Clicking tv_male or tv_female passes
 * that row's fixed string to the SexSelectListener and then dismisses. The outside view and
 * unconsumed touches on the root dismiss without a callback. setSexSelectListener must be called
 * before either row can be clicked, since both handlers call the listener directly.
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
import android.widget.TextView;

import com.melderia.doctoronline.R;

public class ActionSexDialog extends PopupWindow {
    private View mMenuView;
    private SexSelectListener sexSelectListener;

    public ActionSexDialog(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.action_sheet_layout, null);
        View mOutside = mMenuView.findViewById(R.id.outside);
        mOutside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // These views are kept only as locals because nothing else in the class reads them once
        // their listeners are set.
        TextView tv_male = (TextView)mMenuView.findViewById(R.id.tv_male);
        TextView tv_female = (TextView)mMenuView.findViewById(R.id.tv_female);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xc0999999);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        tv_male.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets this string literal, not the view's displayed text, so
                // changing the layout's label does not change the value delivered.
                sexSelectListener.sexSelect("男");
                dismiss();
            }
        });
        tv_female.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sexSelectListener.sexSelect("女");
                dismiss();
            }
        });

    }

    /**
     * 选中的回调
     */
    public interface SexSelectListener {
        /**
         * Called from a row click, just before the popup dismisses itself.
         */
        void sexSelect(String sex);
    }

    public void setSexSelectListener(SexSelectListener sexSelectListener) {
        this.sexSelectListener = sexSelectListener;
    }
}
