// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorize() opens the stand-in's own
// authorisation page (AuthorizeActivity), which reports back to the listener set here.
package cn.sharesdk.framework;

import android.content.Intent;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        Intent intent = new Intent(ShareSDK.context, AuthorizeActivity.class);
        intent.putExtra(AuthorizeActivity.EXTRA_PLATFORM, getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShareSDK.context.startActivity(intent);
    }
}
