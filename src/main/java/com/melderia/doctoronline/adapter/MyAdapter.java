/*
 * Customises the ShareSDK authorisation page: it hides the SDK logo, titles the page QQ when the
 * platform is QQ and centres the title. It then replaces the default pop-up animation with a
 * one-second slide of the body's container from the left.
 */
package com.melderia.doctoronline.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        hideShareSDKLogo();
        TitleLayout llTitle = getTitleLayout();
        String platName = getPlatformName();
        if (platName.equals("QQ")) {
            llTitle.getTvTitle().setText("QQ");

        }
        llTitle.getTvTitle().setGravity(Gravity.CENTER);
        disablePopUpAnimation();
        // The animation goes on the body's parent, so the container moves as a whole rather than
        // the body alone.
        View rv = (View) getBodyView().getParent();

        //定义动画并设置初始位置为面板以左和面板右边的距离
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        //设置动画播放的时长
        ta.setDuration(1000);
        //将该动画设置给面板
        rv.setAnimation(ta);
    }
}
