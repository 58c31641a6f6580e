/*
 * Maps a Volley error to a Chinese user message by its class, shows it as a toast and returns it.
 */
package com.melderia.doctoronline.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melderia.doctoronline.view.WinToast;

/**
 * 描述：把 Volley 错误转成中文提示并弹出
 */
public class VolleyErrorHelper {

    public static String getMessage(VolleyError error, Context context) {
        String message;
        // NoConnectionError is a subclass of NetworkError, so it takes the second branch;
        // ParseError and any other unmatched class get the generic message.
        if (error instanceof TimeoutError) {
            message = "网络请求超时，请稍后重试";
        } else if (error instanceof NetworkError) {
            // 包括 NoConnectionError
            message = "网络连接失败，请检查网络";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            message = "服务器异常，请稍后重试";
        } else {
            message = "请求失败，请稍后重试";
        }
        // The toast is shown even when the caller only needs the returned text.
        WinToast.toast(context, message);
        return message;
    }
}
