/*
 * Keeps one static spinning HUD with a fixed label. show builds and displays it from the given
 * context unless one is already showing, and dismisss closes it.
 */
package com.melderia.doctoronline.view;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingView2 {

    private static KProgressHUD hud;

    public static void show(Context context){
        // A HUD still showing is kept, so that one dismisss closes it.
        if(hud != null && hud.isShowing()){
            return;
        }
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("发送中...")
                .setCancellable(true);
        hud.show();
    }

    public static void dismisss(){
        if(hud != null){
            hud.dismiss();
            // Clearing the field makes the next show build a fresh HUD on that caller's context.
            hud = null;
        }
    }

}
