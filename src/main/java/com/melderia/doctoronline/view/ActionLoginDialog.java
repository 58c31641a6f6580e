/*
 * Shows a full-width bottom popup from action_login_layout, with a title and two text buttons
 * whose labels callers set through setTvTitle, setQueRen and setQuXiao. Clicking tvQueRen calls
 * the registered SelectListener and then dismisses. tvQuXiao, the outside view and any touch on
 * the root that no child consumes only dismiss. setSelectListener must be called before tvQueRen
 * can be clicked, because its handler calls the listener directly.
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

public class ActionLoginDialog extends PopupWindow {
    private View mMenuView;
    private TextView tvTitle;
    private TextView tvQueRen;
    private TextView tvQuXiao;
    private SelectListener selectListener;

    public ActionLoginDialog(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.action_login_layout, null);
        View mOutside = mMenuView.findViewById(R.id.outside);
        mOutside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvTitle = (TextView) mMenuView.findViewById(R.id.tv_title);
        tvQueRen = (TextView) mMenuView.findViewById(R.id.tv_queren);
        tvQuXiao = (TextView) mMenuView.findViewById(R.id.tv_quxiao);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The alpha byte 0xc0 is 192 of 255, so the gray behind the content is about 75% opaque.
        ColorDrawable dw = new ColorDrawable(0xc0999999);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new OnTouchListener() {
            // Returning true consumes the touch. A touch reaches the root only when no clickable
            // child, such as tvQueRen, handled it, so touches on empty parts of the layout close
            // the popup.
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        tvQueRen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so any activity it starts is launched while
                // this popup is still showing.
                selectListener.select();
                dismiss();
            }
        });
        tvQuXiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTvTitle(String text) {
        this.tvTitle.setText(text);
    }

    public void setQueRen(String text) {
        this.tvQueRen.setText(text);
    }

    public void setQuXiao(String text) {
        this.tvQuXiao.setText(text);
    }

    /**
     * 选中的回调
     */
    public interface SelectListener {
        void select();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
