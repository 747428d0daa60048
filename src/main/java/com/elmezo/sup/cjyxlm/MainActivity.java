/*
 * Ties the core and the pay layer to this activity's lifecycle. On creation it starts CoreManager,
 * makes this its activity, installs a game callback that only logs, and starts the pay manager
 * with a MiAgent. Resume, pause and destroy go on to the agent, and back asks the pay manager to
 * open its exit flow.
 */
package com.elmezo.sup.cjyxlm;

import android.app.Activity;
import android.os.Bundle;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.MiAgent;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayParams;

/**
 * The app's start: sets the core and the pay manager going with a MiAgent. The game's own screen
 * belongs to its engine; this window shows the layers that the code adds.
 */
public class MainActivity extends Activity {
    public static final String TAG = "game";
    final MiAgent mPayAgent = new MiAgent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so the core has a context before the pay agent initialises and reads
        // configuration.
        CoreManager.getInstance().init(this);
        // Set before the agent initialises so that work on the current activity finds this one.
        // onResume sets it again after another activity has replaced it.
        CoreManager.getInstance().setActivity(this);
        PayManager.getInstance().setCallback(new PayManager.Callback() {
            @Override
            public void onPayFinish(PayParams params) {
                LogUtil.d(TAG, "pay result " + params.getPayResult() + " " + params.getReason());
            }

            @Override
            public void onConfirmExitGame() {
                LogUtil.d(TAG, "exit confirmed");
            }
        });
        // A false result is only logged; the app carries on.
        boolean inited = PayManager.getInstance().init(this, mPayAgent);
        LogUtil.d(TAG, "pay agent inited: " + inited);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets this activity back as current each time it returns to the front.
        CoreManager.getInstance().setActivity(this);
        PayManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayManager.getInstance().onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity by itself;
        // exiting goes only through the pay manager's runnable.
        PayManager.getInstance().openExitGame();
    }
}
