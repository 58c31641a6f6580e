// Stand-in for Netroid's com.duowan.mobile.netroid.NetroidError (the library is not served here):
// why a request failed.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {
    public NetroidError(Throwable cause) {
        super(cause);
    }
}
