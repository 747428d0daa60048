/*
 * Reads the app's manifest meta-data and shows the default exit confirmation dialog. Confirming
 * first tells the game through PayManager, then runs the default exit callback. The negative
 * button only dismisses the dialog. Both rely on CoreManager having a context, and the dialog also
 * needs a current activity.
 */
package com.brilavan.pay.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

public class PayManagerImpl {
    private static PayManagerImpl sInstance;
    private Runnable mDefaultExitCallback;

    public static synchronized PayManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new PayManagerImpl();
        }
        return sInstance;
    }

    /** The app's manifest meta-data value of that key as text, or null. */
    public String modifyMeta(String key) {
        // Needs CoreManager.init first, and looks up this app's own package.
        Context context = CoreManager.getInstance().getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing key, or an app with no meta-data bundle, gives null. Non-string values
            // come back as their String.valueOf text, so an integer 0 becomes "0".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void setDefaultExitCallback(Runnable callback) {
        mDefaultExitCallback = callback;
    }

    /** Asks the player to confirm the exit; on confirm, tells the game and runs the default exit callback. */
    public void openDefaultExit() {
        // The dialog is built on CoreManager's current activity, so it appears over whatever
        // activity was set last.
        new AlertDialog.Builder(CoreManager.getInstance().getActivity())
                .setTitle("退出游戏")
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(PayManager.TAG, "default exit confirmed");
                        // The game is told before the exit callback runs, so it hears of the exit
                        // before whatever that callback does.
                        onConfirmExitGame();
                        if (mDefaultExitCallback != null) {
                            mDefaultExitCallback.run();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Tells the game that the player confirmed the exit. */
    public void onConfirmExitGame() {
        PayManager.getInstance().onConfirmExitGame();
    }
}
