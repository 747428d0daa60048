/*
 * Reads the project id from the manifest meta-data through PayManagerImpl, and the device id from
 * the secure ANDROID_ID setting. Both reach CoreManager's context, so CoreManager.init must have
 * run first.
 */
package com.brilavan.core.kinetic.common.param;

import android.provider.Settings;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManagerImpl;

public class Utils {

    /** The project id from the app's configuration. */
    public static String get_prjid() {
        return PayManagerImpl.getInstance().modifyMeta("prjid");
    }

    /** The device's id. */
    public static String get_imei() {
        return Settings.Secure.getString(CoreManager.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
