/* Stand-in: the Mi platform client's exit listener (the client is not rebuilt). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
