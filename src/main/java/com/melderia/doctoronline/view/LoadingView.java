package com.melderia.doctoronline.view;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingView {

    /**
     * Built once from the first context passed to show, then reused for later calls whatever
     * context they pass.
     */
    private static KProgressHUD hud;

    public static void show(Context context){
        if(hud == null){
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
