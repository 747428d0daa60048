/* Stand-in: the Mi platform client's real-name check listener (the client is not rebuilt). */
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {
    void onSuccess();
}
