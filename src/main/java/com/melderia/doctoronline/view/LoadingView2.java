package com.melderia.doctoronline.view;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingView2 {

    private static KProgressHUD hud;

    public static void show(Context context){
        // Each call builds a new HUD; dismisss reaches only the latest and needs show first.
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("发送中...")
                .setCancellable(true);
        hud.show();
    }

    public static void dismisss(){
        hud.dismiss();
    }

}
