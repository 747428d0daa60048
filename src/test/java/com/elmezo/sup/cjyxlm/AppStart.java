package com.elmezo.sup.cjyxlm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's start under Robolectric, its host here (the README's start command; not one of the
 * tests): launches the app, lets it log in, pays for a fee point, presses back and confirms the
 * default exit, printing the app's log as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Flow.launch();
        Flow.run(6000);
        PayManager.getInstance().pay(activity, new PayParams(1, 600, "order-1"));
        Flow.run(500);
        activity.onBackPressed();
        Flow.run(500);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.run(500);
        System.out.println("process killed by the default exit: " + ShadowProcess.wasKilled(Process.myPid()));
    }
}
