/*
 * Static helpers show ActionLoginDialog at the bottom of an activity's window. showLogin uses the
 * caller's title and opens LoginActivity on confirm. showCertification uses a fixed title and
 * opens CertificationActivity with the current user info as the "user" extra. Both place the popup
 * the same way.
 */
package com.melderia.doctoronline.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;

import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.base.MyApplication;

public class LoginDialog {

    /**
     * 登录
     * @param context
     * @param content
     */
    public static void showLogin(final Activity context,String content){
        ActionLoginDialog actionLoginDialog = new ActionLoginDialog(context);
        actionLoginDialog.setTvTitle(content);
        actionLoginDialog.setQueRen("登录");
        actionLoginDialog.setQuXiao("取消");
        actionLoginDialog.setSelectListener(new ActionLoginDialog.SelectListener() {
            @Override
            public void select() {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        // The visible display frame leaves out areas such as the navigation bar or an open soft
        // keyboard, so its bottom can sit above the decor view's bottom edge.
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int winHeight = context.getWindow().getDecorView().getHeight();
        // With BOTTOM gravity, the y offset lifts the popup up from the window bottom. For
        // example, a decor height of 1920 and a visible bottom of 1776 give an offset of 144, so
        // the popup sits just above the covered strip.
        actionLoginDialog.showAtLocation(context
                        .getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, winHeight - rect.bottom);
    }

    /**
     * 认证
     * @param context
     */
    public static void showCertification(final Activity context){
        ActionLoginDialog actionLoginDialog = new ActionLoginDialog(context);
        actionLoginDialog.setTvTitle("登录并实名认证的用户才可以发布病例");
        actionLoginDialog.setQueRen("认证");
        actionLoginDialog.setQuXiao("取消");
        actionLoginDialog.setSelectListener(new ActionLoginDialog.SelectListener() {
            @Override
            public void select() {
                Intent intent = new Intent(context, CertificationActivity.class);
                // The user info is read when confirm is clicked, not when the popup is built.
                intent.putExtra("user", MyApplication.getUserInfo());
                context.startActivity(intent);
            }
        });
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int winHeight = context.getWindow().getDecorView().getHeight();
        actionLoginDialog.showAtLocation(context
                        .getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, winHeight - rect.bottom);
    }
}
