package com.brilavan.core.kinetic.config;

import com.brilavan.pay.manager.PayManagerImpl;

/**
 * The app's configuration, from its manifest meta-data.
 */
public class ConfigVigame {
    private static ConfigVigame sInstance;

    public static synchronized ConfigVigame getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigVigame();
        }
        return sInstance;
    }

    /** The class name of the game's opening activity, "" when the app names none. */
    public String getGameOpenActivity() {
        String name = PayManagerImpl.getInstance().modifyMeta("game_open_activity");
        return name == null ? "" : name;
    }
}
