// Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter: lets the app adjust the
// authorisation page (AuthorizeActivity) in onCreate().
package cn.sharesdk.framework.authorize;

import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

    private String platformName;
    private TitleLayout titleLayout;
    private View bodyView;
    private View logoView;

    /** Called by AuthorizeActivity before onCreate(). */
    public void setUp(String platformName, TitleLayout titleLayout, View bodyView, View logoView) {
        this.platformName = platformName;
        this.titleLayout = titleLayout;
        this.bodyView = bodyView;
        this.logoView = logoView;
    }

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoView.setVisibility(View.GONE);
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public String getPlatformName() {
        return platformName;
    }

    /** The stand-in's page plays no pop-up animation, so there is none to turn off. */
    public void disablePopUpAnimation() {
    }

    public View getBodyView() {
        return bodyView;
    }
}
