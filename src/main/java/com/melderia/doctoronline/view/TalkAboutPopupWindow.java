/*
 * Shows a menu popup from talkabout_popup with three rows and a close control, all routed through
 * onClick. The knowledge and "some" rows open their activity and dismiss. The cases row opens
 * SendCasesActivity only when getProvestate() of the current user info returns 3; otherwise it
 * stacks an ActionLoginDialog that leads to CertificationActivity. pop_sel is given pop_show_anim
 * when the popup is built. A click on the root sets pop_hidden_anim on it, and that animation's
 * end listener does the dismiss.
 */
package com.melderia.doctoronline.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.KnowledgeActivity;
import com.melderia.doctoronline.activity.SendCasesActivity;
import com.melderia.doctoronline.activity.SendSomeActivity;
import com.melderia.doctoronline.base.MyApplication;

public class TalkAboutPopupWindow extends PopupWindow implements OnClickListener {

    /**
     * This is kept as an Activity because the cases branch needs its window to position the
     * certification prompt.
     */
    private Activity context;
    private View mMenuView;
    private Animation mShowAnimation;
    private Animation mHiddenAnimation;
    private LinearLayout mMenuClose;

    public TalkAboutPopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.talkabout_popup, null);

        // Only this animation carries the end listener below, which makes it the trigger that
        // closes the window after a click on the root.
        mHiddenAnimation = AnimationUtils.loadAnimation(context,
                R.anim.pop_hidden_anim);
        mShowAnimation = AnimationUtils.loadAnimation(context,
                R.anim.pop_show_anim);

        mMenuView.findViewById(R.id.row_knowledge).setOnClickListener(this);
        mMenuView.findViewById(R.id.row_cases).setOnClickListener(this);
        mMenuView.findViewById(R.id.row_some).setOnClickListener(this);
        mMenuView.findViewById(R.id.pop_close).setOnClickListener(this);
        mMenuClose = (LinearLayout) mMenuView.findViewById(R.id.pop_sel);
        mMenuClose.setVisibility(View.VISIBLE);
        mMenuClose.setAnimation(AnimationUtils.loadAnimation(context,
                R.anim.pop_show_anim));
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The alpha byte 0xb0 is 176 of 255, so this is about 69% opaque black, darker than the
        // gray of the action dialogs.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Row clicks go to their own listeners, so only clicks on the root itself start the hide
        // sequence. The window stays open until the hidden animation ends.
        mMenuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuClose.setVisibility(View.GONE);
                mMenuClose.setAnimation(mHiddenAnimation);
            }
        });
        mHiddenAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_close:
                mMenuClose.setVisibility(View.GONE);
                mMenuClose.setAnimation(mHiddenAnimation);
                // Unlike a click on the root, this path dismisses at once instead of waiting for
                // the hide animation to end.
                dismiss();
                break;
            case R.id.row_knowledge:
                Intent intentKnow = new Intent(context,KnowledgeActivity.class);
                context.startActivity(intentKnow);
                dismiss();
                break;
            case R.id.row_cases:
                // Any value other than 3 keeps this menu open and shows the certification prompt
                // on top of it.
                if(3 == MyApplication.getUserInfo().getProvestate()){
                    Intent intentCases = new Intent(context, SendCasesActivity.class);
                    context.startActivity(intentCases);
                    dismiss();
                }else{
                    ActionLoginDialog actionLoginDialog = new ActionLoginDialog(context);
                    actionLoginDialog.setTvTitle("登录并实名认证的用户才可以发布病例");
                    actionLoginDialog.setQueRen("认证");
                    actionLoginDialog.setQuXiao("取消");
                    actionLoginDialog.setSelectListener(new ActionLoginDialog.SelectListener() {
                        @Override
                        public void select() {
                            Intent intent = new Intent(context, CertificationActivity.class);
                            intent.putExtra("user", MyApplication.getUserInfo());
                            context.startActivity(intent);
                            // SelectListener declares no dismiss, so this call closes the
                            // enclosing TalkAboutPopupWindow. The ActionLoginDialog then dismisses
                            // itself after select returns.
                            dismiss();
                        }
                    });
                    Rect rect = new Rect();
                    context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int winHeight = context.getWindow().getDecorView().getHeight();
                    // The y offset is the decor height minus the visible frame's bottom, which
                    // keeps the prompt above the navigation bar or keyboard. Choosing tvQuXiao
                    // closes only the prompt and leaves this menu showing.
                    actionLoginDialog.showAtLocation(context
                                    .getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                            0, winHeight - rect.bottom);
                }
                break;
            case R.id.row_some:
                Intent intent = new Intent(context, SendSomeActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
