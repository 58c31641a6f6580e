package com.melderia.doctoronline.view;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingView {

    /**
     * Built from the context passed to show, and built again when a later call passes another
     * one: a dialog of a closed screen can no longer be shown.
     */
    private static KProgressHUD hud;
    private static Context hudContext;

    public static void show(Context context){
        if(hud == null || hudContext != context){
            hudContext = context;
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
    }
}
