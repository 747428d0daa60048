/* Stand-in: the Mi platform client's pay listener (the client is not rebuilt). */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
