/*
 * Drives the MiAgent pay agent through the app's own launch under Robolectric. Flow launches,
 * advances time and waits for conditions. Platform scripts the login and pay answers and counts
 * the calls. The callback set in start records finished pays and exit confirmations. restore
 * resets Platform and the check server after each test.
 */
package com.brilavan.pay;

import static com.elmezo.sup.cjyxlm.Flow.agent;
import static com.elmezo.sup.cjyxlm.Flow.event;
import static com.elmezo.sup.cjyxlm.Flow.launch;
import static com.elmezo.sup.cjyxlm.Flow.run;
import static com.elmezo.sup.cjyxlm.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayParams;
import com.elmezo.sup.cjyxlm.Flow;
import com.elmezo.sup.cjyxlm.MainActivity;
import com.xiaomi.gamecenter.sdk.server.LoginCheckServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiAgentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A field, so it is installed with each new test instance; restore uninstalls it.
     */
    private final Platform platform = new Platform().install();
    private final List<PayParams> finished = new ArrayList<>();
    private boolean exitConfirmed;

    @After
    public void restore() {
        Platform.uninstall();
        // Resets the answer fields that userInfo changes, so the next test starts from 407 with
        // age 0.
        Flow.server().adult = 407;
        Flow.server().age = 0;
    }

    /** Launches the app as the player would and takes the game's part in the pay manager. */
    private MainActivity start() {
        MainActivity activity = launch();
        // Set after launch, so it replaces the logging callback that MainActivity installs in
        // onCreate.
        PayManager.getInstance().setCallback(new PayManager.Callback() {
            @Override
            public void onPayFinish(PayParams params) {
                finished.add(params);
            }

            @Override
            public void onConfirmExitGame() {
                exitConfirmed = true;
            }
        });
        return activity;
    }

    /**
     * Names a fee file the tests expect init to fail on.
     */
    private MiAgent withoutFeeFile() {
        return new MiAgent() {
            @Override
            public String getFeeInfoFileName() {
                return "feedata_none.xml";
            }
        };
    }

    private PayParams pay(Activity activity, int id, int price) {
        // The trade id follows the number of finished pays, so the first is "trade0".
        PayParams params = new PayParams(id, price, "trade" + finished.size());
        PayManager.getInstance().pay(activity, params);
        // Lets 100 ms of scheduled work run before the caller checks the result.
        run(100);
        return params;
    }

    private void assertFinished(PayParams params, int result, String reason) {
        // The finished params must be the very object passed in, not just an equal one.
        assertSame(params, finished.get(finished.size() - 1));
        assertEquals(result, params.getPayResult());
        assertEquals(reason, params.getReason());
    }

    @Test
    public void initTakesTheAppKeysAndTheFeePoints() {
        MiAgent agent = agent(start());
        assertEquals("2882303761500000001", agent.appId);
        assertEquals(Flow.APP_SECRET, agent.appSecret);
        assertTrue(agent.isInited());

        MiAgent noFees = withoutFeeFile();
        // A second init replaces the agent. Without its fee file, both init and isInited report
        // false.
        assertFalse(PayManager.getInstance().init(context, noFees));
        assertFalse(noFees.isInited());
    }

    @Test
    public void loginIsTriedAgainAfterAFailure() {
        // One failing login code is queued before launch, so success needs exactly a second login.
        platform.loginCodes.add(-1);
        MiAgent agent = agent(start());
        waitFor(() -> agent.isLoginSuccess);
        assertEquals(2, platform.logins.get());
    }

    @Test
    public void loginIsNotTriedAgainWhereTheChannelSaysNo() throws Exception {
        // Sets meta-data key more to "0" before launch. With it, a failed login is still not
        // retried after a further 6 s.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("more", "0");
        platform.loginCodes.add(-1);
        MiAgent agent = agent(start());
        waitFor(() -> platform.logins.get() == 1);
        run(6000);
        assertEquals(1, platform.logins.get());
        assertFalse(agent.isLoginSuccess);
    }

    @Test
    public void noLoginOnAnotherActivity() {
        // A plain Activity is current instead of MainActivity. After 3 s there has been no login
        // and no loading layer.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        CoreManager.getInstance().init(context);
        CoreManager.getInstance().setActivity(other);
        MiAgent agent = new MiAgent();
        assertTrue(PayManager.getInstance().init(context, agent));
        run(3000);
        assertEquals(0, platform.logins.get());
        assertNull(agent.mLoginLoadingLayout);
    }

    private String userInfo(LoginCheckServer server, int adult, int age) {
        // Clears the log so event finds this run's post and not one from an earlier call.
        ShadowLog.clear();
        server.adult = adult;
        server.age = age;
        MiAgent agent = agent(start());
        MiAgent.verifySessionUrl = server.url();
        waitFor(() -> event("app_userinfo_post") != null);
        assertTrue(agent.isLoginSuccess);
        String event = event("app_userinfo_post");
        // sex is -1 in every case checked.
        assertTrue(event, event.contains("sex=-1"));
        // Returns the text from the first '{', which is the event's value map.
        return event.substring(event.indexOf('{'));
    }

    @Test
    public void theUserInfoCheckAnswerBecomesAnEvent() throws Exception {
        LoginCheckServer server = Flow.server();
        String adult = userInfo(server, 407, 20);
        // Answer 407 with age 20 gives adult=1, realname=1 and the age.
        assertTrue(adult, adult.contains("adult=1") && adult.contains("realname=1") && adult.contains("age=20"));
        String minor = userInfo(server, 408, 0);
        // Answer 408 gives adult=0 and realname=1, with no age field.
        assertTrue(minor, minor.contains("adult=0") && minor.contains("realname=1") && !minor.contains("age="));
        String unverified = userInfo(server, 409, 0);
        // Answer 409 gives adult=-1 and realname=0.
        assertTrue(unverified, unverified.contains("adult=-1") && unverified.contains("realname=0"));
        String unknown = userInfo(server, 400, 0);
        // Any other answer, here 400, gives -1 for both.
        assertTrue(unknown, unknown.contains("adult=-1") && unknown.contains("realname=-1"));
        // A server with a different secret gets -1 for both, even when it answers 407 with an age.
        LoginCheckServer otherSecret = new LoginCheckServer("another secret");
        try {
            String refused = userInfo(otherSecret, 407, 30);
            assertTrue(refused, refused.contains("adult=-1") && refused.contains("realname=-1"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            otherSecret.stop();
        }
    }

    @Test
    public void payMapsThePlatformsAnswer() {
        MainActivity activity = start();
        MiAgent agent = agent(activity);
        // not logged in yet: login comes first, then the stand-in's pay, which fails
        PayParams first = pay(activity, 1, 600);
        waitFor(() -> !finished.isEmpty());
        assertTrue(agent.isLoginSuccess);
        assertFinished(first, 1, "支付失败");
        // Fee point 1 at price 600 carries code cjyxlm_gold_60, and it is set on the params even
        // though the pay fails.
        assertEquals("cjyxlm_gold_60", first.getPayCode());

        // No fee point matches id 1 at 3000, or id 99 at all, so the result is -3 with no reason.
        assertFinished(pay(activity, 1, 3000), -3, null);
        assertFinished(pay(activity, 99, 600), -3, null);

        // Platform code 0 maps to result 0 and the success reason.
        platform.payCodes.add(0);
        PayParams paid = pay(activity, 2, 3000);
        assertFinished(paid, 0, "支付成功");
        assertEquals("cjyxlm_gold_300", paid.getPayCode());
        platform.payCodes.add(-12);
        // Codes -12 and -18004 both map to result 2 and the same cancel reason.
        assertFinished(pay(activity, 3, 600), 2, "支付取消");
        platform.payCodes.add(-18004);
        assertFinished(pay(activity, 3, 600), 2, "支付取消");

        // -102: login again, then pay once more
        platform.payCodes.add(-102);
        platform.payCodes.add(0);
        // Counted beforehand so the single extra login can be checked.
        int logins = platform.logins.get();
        PayParams again = pay(activity, 1, 600);
        waitFor(() -> finished.get(finished.size() - 1) == again);
        assertEquals(logins + 1, platform.logins.get());
        assertFinished(again, 0, "支付成功");
        // -102 once more after that login: the pay fails
        platform.payCodes.add(-102);
        // Two -102 codes: one answers the first try and one answers the retry after the new login,
        // so the pay ends with result 1 and the login-needed reason.
        platform.payCodes.add(-102);
        PayParams refused = pay(activity, 1, 600);
        waitFor(() -> finished.get(finished.size() - 1) == refused);
        assertFinished(refused, 1, "支付失败，需要登录小米账号");

        MiAgent noFees = withoutFeeFile();
        PayManager.getInstance().init(context, noFees);
        // With no fee file loaded, the pay ends with result -2 and no reason.
        assertFinished(pay(activity, 1, 600), -2, null);
    }

    private AlertDialog exitDialog() {
        run(100);
        // Returns the most recent alert dialog after 100 ms.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitFallsBackToTheDefaultExit() {
        MainActivity activity = start();
        MiAgent agent = agent(activity);
        // not logged in: the default exit at once
        activity.onBackPressed();
        // Before login the platform's exit is not called. The default dialog shows, and its
        // negative button tells the game nothing.
        assertEquals(0, platform.exits.get());
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertFalse(exitConfirmed);

        waitFor(() -> agent.isLoginSuccess);
        activity.onBackPressed();
        // After login the platform's exit is called once, and a dialog is shown.
        assertEquals(1, platform.exits.get());
        AlertDialog dialog = exitDialog();
        assertTrue(dialog.isShowing());
        // The process is killed only after the positive button, and the game is told as well.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(exitConfirmed);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loadingShowsWhileLoginIsPendingAndHidesOnSuccess() {
        MiAgent agent = agent(start());
        // At 1.9 s of pending login there is no loading layer. By 2.1 s it exists and is visible,
        // with a LodingDrawable image as its first child.
        run(1900);
        assertNull(agent.mLoginLoadingLayout);
        run(200);
        assertFalse(agent.isLoginSuccess);
        assertEquals(View.VISIBLE, agent.mLoginLoadingLayout.getVisibility());
        ImageView image = (ImageView) agent.mLoginLoadingLayout.getChildAt(0);
        assertTrue(image.getDrawable() instanceof LodingDrawable);
        waitFor(() -> agent.isLoginSuccess);
        run(100);
        // On success the layer is hidden with GONE, not removed.
        assertEquals(View.GONE, agent.mLoginLoadingLayout.getVisibility());
    }

    @Test
    public void noLoadingAfterALoginBeforeIt() {
        // A success code is queued before launch, so login ends before the loading delay. After
        // 2.1 s the layer is either never made or not visible.
        platform.loginCodes.add(0);
        MiAgent agent = agent(start());
        waitFor(() -> agent.isLoginSuccess);
        assertNull(agent.mLoginLoadingLayout);
        run(2100);
        assertTrue(agent.mLoginLoadingLayout == null || agent.mLoginLoadingLayout.getVisibility() != View.VISIBLE);
    }

    @Test
    public void trackingSendsEachEventOnce() {
        MiAgent agent = agent(start());
        waitFor(() -> agent.isLoginSuccess);
        // Two sends in a row, and the login event must be logged as sent only once, because
        // takeUnsent empties the queue.
        agent.mTrackRunnable.run();
        agent.mTrackRunnable.run();
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tj")) {
            sent += item.msg.equals("send app_login_succ") ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void showVerifyReportsSuccess() {
        boolean[] verified = {false};
        // With a null first argument, showVerify calls the callback before returning.
        new MiAgent().showVerify(null, () -> verified[0] = true);
        assertTrue(verified[0]);
    }
}
