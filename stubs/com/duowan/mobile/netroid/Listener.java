// Stand-in for Netroid's com.duowan.mobile.netroid.Listener (the library is not served here):
// the reply callbacks of http.Netroid.getApiUrl, called on the main thread.
package com.duowan.mobile.netroid;

import android.util.Log;

public abstract class Listener<T> {
    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
        Log.w("Netroid", "request failed", error);
    }
}
