package com.melderia.doctoronline.view;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingView {

    /**
     * Built from the context passed to show and reused while it is showing; dismisss drops it, so
     * a later show builds it on that caller's window.
     */
    private static KProgressHUD hud;

    public static void show(Context context){
        if(hud == null || !hud.isShowing()){
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true);
        }
        hud.show();
    }

    public static void dismisss(){
        if(null != hud && (hud.isShowing())){
            hud.dismiss();
        }
        hud = null;
    }
}
