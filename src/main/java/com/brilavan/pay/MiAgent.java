/*
 * Connects the MiCommplatform game SDK to the BasePayAgent flow. init reads the app id and secret
 * from metadata, installs an exit handler and an MMC listener, and starts a polling task on
 * mLoginExecutor. The polling task's login listener decides whether to run the SDK login on the
 * launch activity. A successful login stores the uid and session, hides the loading overlay, and
 * starts a thread that posts a signed form to a session validation service, then reports adult and
 * real-name status as a TJManager event. pay(Activity, PayParams) logs in first when needed, maps
 * the fee item to a MiBuyInfo and turns each SDK pay code into a result on PayParams before
 * onPayFinish.
 */
package com.brilavan.pay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.GlobalHandler;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.tj.TJManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MiAgent extends BasePayAgent {
    /**
     * These constants are what getFeeInfoFileName, getPayType and getPayAttribute return to the
     * pay manager.
     */
    public static final String TAG = "pay-mi";
    public static final String PAYFILE = "feedata_mi.xml";
    public static final int PAYTYPE = 106;
    public static final int PAYATTR = 3;

    /**
     * Filled in init from the metadata keys, with every "wb_" occurrence removed.
     * requestServerUserInfo sends appId as a parameter and uses appSecret only as the signing key.
     */
    public String appId = null;
    public String appSecret = null;
    /**
     * Guards the delayed onLoginFail post in login. While it is true, further failing login
     * results are dropped, so only one failure callback is pending at a time.
     */
    public boolean logging = false;
    /**
     * Both miUid and sessionId are set from MiAccountInfo on login code 0 and sent as uid and
     * session in the validation request.
     */
    public String miUid = null;
    public String sessionId = null;
    /**
     * Set to true only on login code 0 and never cleared in this class. When true, pay skips the
     * login step and the exit runnable shows the SDK exit dialog instead of the default one.
     */
    public boolean isLoginSuccess = false;

    /**
     * Endpoint for the form POST made by requestServerUserInfo.
     */
    public static String verifySessionUrl = "https://mis.migc.xiaomi.com/api/biz/service/loginvalidate";

    /**
     * Calls mAccountRunnable.setReceiveMMCChanel(true) whenever CoreManager reports an MMC result,
     * whatever the result value is.
     */
    public CoreManager.MMCListener mMmcListener = new CoreManager.MMCListener() {
        @Override
        public void onResult(int result) {
            LogUtil.d(TAG, "mMmcListener onResult");
            mAccountRunnable.setReceiveMMCChanel(true);
        }
    };

    /**
     * Repeated calls return true at once once isInited holds. Otherwise it returns true only when
     * initFeeInfo succeeds, and only then is onInitFinish called.
     */
    @Override
    public boolean init(Context context) {
        if (isInited()) return true;
        // modifyMeta may give null or empty values; the checks below keep replace from running on
        // them.
        appId = PayManagerImpl.getInstance().modifyMeta("wb_mi_appid");
        appSecret = PayManagerImpl.getInstance().modifyMeta("wb_mi_appsecret");

        if(appId != null && appId.length() > 0) {
            appId = appId.replace("wb_", "");
        }

        if(appSecret != null && appSecret.length() > 0) {
            appSecret = appSecret.replace("wb_", "");
        }

        // The user-agreed notice reaches the SDK before any login can be triggered by the polling
        // task scheduled below.
        MiCommplatform.getInstance().onUserAgreed(CoreManager.getInstance().getActivity());
        // mRunnable becomes the handler the pay manager runs when the game asks to exit.
        PayManager.getInstance().setOpenExitGameCallback(mRunnable);
        CoreManager.getInstance().addMMCListener(mMmcListener);
        // The listener is installed before the polling task is scheduled, so it is already present
        // on the task's first run.
        setLoginCallback();

        // Runs mAccountRunnable at once and then 200 ms after each run completes. Because the
        // delay is fixed and mLoginExecutor has one thread, runs never overlap.
        ScheduledFuture future = mLoginExecutor.scheduleWithFixedDelay(mAccountRunnable, 0, 200,  TimeUnit.MILLISECONDS);
        mAccountRunnable.setFuture(future);

        // The overlay only appears if nothing has cleared mEnableShowLoginLoading during the 2 s
        // delay.
        delayShowLoading();

        if(initFeeInfo(context)) {
            onInitFinish();
            return true;
        }
        return false;
    }

    /**
     * Blocks a second exit dialog while one is open. It is cleared in onExit, onResume and
     * onDestroy.
     */
    public boolean isQuitGameDialogShowing = false;
    /**
     * When logged in, shows the SDK exit dialog. Code 10001 stops tracking and forces the app
     * down, -18006 falls back to the default exit dialog, and any other code only clears the flag.
     * Without a login it goes straight to defaultExit.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "setOpenExitGameCallback：" + isQuitGameDialogShowing);
            if (isQuitGameDialogShowing) {
                return;
            }
            if (isLoginSuccess) {
                isQuitGameDialogShowing = true;
                MiCommplatform.getInstance().miAppExit(CoreManager.getInstance().getActivity(), new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        LogUtil.d(TAG, "调用小米退出0,code=" + code + ",isLoginSuccess:" + isLoginSuccess);
                        isQuitGameDialogShowing = false;
                        switch (code) {
                            case 10001:{
                                LogUtil.d(TAG, "调用小米退出1");
                                // Order matters here: tracking stops first, then PayManagerImpl
                                // hears of the confirmed exit, then the activity, tasks and
                                // processes are torn down.
                                closeThread();
                                PayManagerImpl.getInstance().onConfirmExitGame();
                                forceExit(CoreManager.getInstance().getActivity());
                            }
                                break;
                            case -18006: {
                                defaultExit();
                            }
                                break;
                        }
                    }
                });
            } else {
                defaultExit();
            }
        }
    };

    /**
     * The kill callback is set before the default exit dialog opens, so that dialog's callback
     * ends this process.
     */
    public void defaultExit() {
        PayManagerImpl.getInstance().setDefaultExitCallback(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        });
        PayManagerImpl.getInstance().openDefaultExit();
    }

    /**
     * Cancels the tracking runnable with cancel(true) and shuts down mTrackExecutor. Once the
     * executor is shut down, the isShutdown check makes later calls do nothing.
     */
    private void closeThread() {
        LogUtil.d(TAG, "closeThread");
        if (mTrackExecutor != null && !mTrackExecutor.isShutdown()) {
            LogUtil.d(TAG, "shutdownNow mTrackExecutor");
            if (mTrackRunnable != null) {
                mTrackRunnable.cancel(true);
            }
            mTrackExecutor.shutdownNow();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Coming back to the foreground clears the flag, so a dialog dismissed without onExit does
        // not block later exit requests.
        if (isQuitGameDialogShowing) {
            isQuitGameDialogShowing = false;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        isQuitGameDialogShowing = false;
    }

    /**
     * Finishes the activity and, on API 21 and up, removes every app task. It then kills each
     * listed running process except this one, and kills this process last. System.exit runs only
     * if the process is still alive after that kill.
     */
    private void forceExit(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        LogUtil.d(TAG, "activity finish");
        activity.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            if (appTaskList != null) {
                for (ActivityManager.AppTask task : appTaskList) {
                    LogUtil.i(TAG, "appTasks item =" + task.getTaskInfo());
                    task.finishAndRemoveTask();
                }
            }
        }
        List<ActivityManager.RunningAppProcessInfo> infoList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            LogUtil.d(TAG, "info processName = " + info.processName);
            if (info.pid != Process.myPid()) {
                LogUtil.d(TAG, "info pid = " + info.processName);
                Process.killProcess(info.pid);
            }
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void delayShowLoading() {
        GlobalHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoginLoading();
            }
        },2000);
    }

    /**
     * Shared by three places: init schedules it, mMmcListener sets its MMC flag, and
     * setLoginCallback sets its login listener.
     */
    public AccountRunnable mAccountRunnable = new AccountRunnable();

    private void setLoginCallback() {
        mAccountRunnable.setLoginListener(new AccountRunnable.LoginListener() {
            @Override
            public void onResult() {
                // A value of 1, or -1 when no channel value is set, keeps the overlay allowed and
                // runs doLogin. Any other value, for example 0, disables and hides the overlay
                // without logging in.
                int login = isNeedShowLoginDialog();
                LogUtil.d(TAG, "setLoginListener onResult login = " + login);

                if(login == 1 || login == -1) {
                    mEnableShowLoginLoading = true;
                    Activity activity = CoreManager.getInstance().getActivity();
                    doLogin(activity);
                } else {
                    mEnableShowLoginLoading = false;
                    removeLoginLoading();
                }
            }
        });
    }

    /**
     * Logs in only when the current activity is the configured open activity or the package's
     * launcher activity. On failure it retries itself as long as forceLoginOpen returns true.
     */
    private void doLogin(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            LogUtil.d(TAG, "小米登录失败，activity不存在或已经finish");
            return;
        }
        String openActivity = ConfigVigame.getInstance().getGameOpenActivity();
        String className = activity.getClass().getName();
        String launchName = getLaunchName(activity,activity.getPackageName());
        LogUtil.d(TAG, "openActivity = " + openActivity + " className = " + className + " launchName = " + launchName);
        // Both names are full class names and are compared with the current activity's full class
        // name.
        if( openActivity.equals(className) || launchName.equals(className)) {
            login(activity, new MiLoginCallback() {
                @Override
                public void onLoginSuccess(String message) {
                    LogUtil.d(TAG, "Login success reson = " + message);
                }

                @Override
                public void onLoginCancel(String message) {
                    LogUtil.d(TAG, "Login Cancel");
                }

                @Override
                public void onLoginFail(int errorCode, String message) {
                    LogUtil.d(TAG, "Login Fail");
                    if(forceLoginOpen()) {
                        // Each retry checks the activity again, so a null or finishing activity
                        // ends the retry chain.
                        doLogin(activity);
                    }
                }
            });
        } else {
            LogUtil.d(TAG, "return login");
            mEnableShowLoginLoading = false;
            removeLoginLoading();
        }
    }


    /**
     * Queries MAIN/LAUNCHER activities limited to the package, logs each one, and returns the
     * class name of the first match. It returns null when the package info is not found.
     */
    private String getLaunchName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        while (iterator.hasNext()) {
            LogUtil.d(TAG, "resolveInfo:" + iterator.next());
        }
        // A fresh iterator is needed because the logging loop above has used up the first one.
        ResolveInfo resolveInfo = resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            return resolveInfo.activityInfo.name;
        }
        return null;
    }

    public boolean mEnableShowLoginLoading = true;
    /**
     * Returns -1 when the channel login value is empty, otherwise the parsed integer. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private int isNeedShowLoginDialog() {
        // 检查是否走默认登录
        int login = -1;
        String str = MmChnlManager.getCLogin();
        if (!TextUtils.isEmpty(str)) {
            login = Integer.parseInt(str);
        }

        LogUtil.d(TAG, "login   str = " + login);
        return login;
    }

    private boolean forceLoginOpen() {
        String str = MmChnlManager.nativeGetValue("more");
        LogUtil.i(TAG, "forceLoginOpen = " + str);
        // Retry is on when the "more" value is empty or exactly "1". Any other value, such as "0",
        // stops the doLogin retries.
        return TextUtils.isEmpty(str) ? true : str.equals("1");
    }

    /**
     * Fetched lazily from SDKManager.getLayout("loading") and reused afterwards.
     * removeLoginLoading hides it with GONE but leaves its child in place.
     */
    public FrameLayout mLoginLoadingLayout;
    private void showLoginLoading() {
        LogUtil.d(TAG, "showLoginLoading :" + mEnableShowLoginLoading);
        // Skips showing when a login result or a failed activity check cleared the flag before the
        // 2 s delay ran out.
        if(!mEnableShowLoginLoading) {
            return;
        }
        if(mLoginLoadingLayout == null) {
            mLoginLoadingLayout = SDKManager.getInstance().getLayout("loading");
        }
        if(mLoginLoadingLayout == null) {
            LogUtil.d(TAG, "mLoginLoadingLayout is null");
            return;
        }

        // Clearing first stops repeated calls from stacking several images.
        mLoginLoadingLayout.removeAllViews();
        ImageView imageView = new ImageView(CoreManager.getInstance().getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty listener makes the full-size image clickable, so it consumes taps meant for
        // the views beneath while login is shown.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "click");
            }
        });
        imageView.setImageDrawable(new LodingDrawable(CoreManager.getInstance().getActivity(), "登录中"));

        LogUtil.d(TAG, "show login loading");
        mLoginLoadingLayout.addView(imageView);
    }

    private void removeLoginLoading() {
        LogUtil.d(TAG, "removeLoginLoading :" + mEnableShowLoginLoading +" mLoginLoadingLayout = " + mLoginLoadingLayout);
        // Posting through GlobalHandler lets SDK callbacks and executor threads call this method;
        // the layout is read when the post runs, not when it is queued.
        GlobalHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (mLoginLoadingLayout == null) {
                    return;
                }
                LogUtil.d(TAG, "hide login loading");
                mLoginLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each executor has one thread: mLoginExecutor for login polling, mTrackExecutor for tracking.
     * closeThread shuts down only the tracking one.
     */
    public ScheduledExecutorService mLoginExecutor = Executors.newScheduledThreadPool(1);
    public ScheduledExecutorService mTrackExecutor = Executors.newScheduledThreadPool(1);
    public TrackRunnable mTrackRunnable;

    /**
     * Reuses one TrackRunnable and schedules it every 1 s after an 8 s first delay. Every login
     * call adds another periodic schedule on the same executor and passes the newest future to
     * setFuture.
     */
    private void delayTryTrack() {
        if(mTrackRunnable == null) {
            mTrackRunnable = new TrackRunnable();
        }
        ScheduledFuture future = mTrackExecutor.scheduleWithFixedDelay(mTrackRunnable, 8, 1,  TimeUnit.SECONDS);
        mTrackRunnable.setFuture(future);
    }

    /**
     * Starts tracking, sends app_login_ui_pop, then opens the SDK login. Code 0 stores the
     * account, marks success, hides the overlay, calls onLoginSuccess on the UI thread and starts
     * the user-info request. -18006 triggers no callback, and any other code reports onLoginFail
     * after 1 s. onLoginCancel is never called here.
     */
    final void login(final Activity activity, final MiLoginCallback callback) {
        LogUtil.d(TAG, "mi login");
        delayTryTrack();
        LogUtil.d(TAG, "-track app_login_ui_pop");
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "app_login_ui_pop");
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(final int code, MiAccountInfo info) {
                LogUtil.d(TAG, "finishLoginProcess code = " + code);
                switch (code) {
                    case -18006: {
                        break;
                    }
                    case 0: {
                        LogUtil.d(TAG, "login success");
                        mEnableShowLoginLoading = false;
                        removeLoginLoading();
                        LogUtil.d(TAG, "-track app_login_succ");
                        TJManager.getInstance().event(CoreManager.getInstance().getContext(), "app_login_succ");
                        miUid = info.getUid();
                        sessionId = info.getSessionId();
                        isLoginSuccess = true;
                        // The callback goes through runOnUiThread, while requestServerUserInfo
                        // starts on the SDK callback thread right after.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLoginSuccess("");
                                }
                            }
                        });
                        requestServerUserInfo();
                        break;
                    }
                    default: {
                        if (callback != null) {
                            // A failure that arrives while one is pending returns without a
                            // callback. For example, two failures within 1 s give a single
                            // onLoginFail carrying the first code.
                            if (logging) {
                                return;
                            }
                            logging = true;
                            HandlerUtil.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    logging = false;
                                    callback.onLoginFail(code, "code:" + code);
                                }
                            }, 1000);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Runs on a new thread because post blocks for up to 10 s to connect and 10 s to read.
     */
    private void requestServerUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("appId", appId);
                paramMap.put("uid", miUid);
                paramMap.put("session", sessionId);

                // The body is the sorted query string from MiUtil, followed by a signature
                // computed over the same map with appSecret.
                String params = MiUtil.getSortQueryString(paramMap);
                try {
                    String signature = MiUtil.getSign(paramMap, appSecret);
                    String result = post(verifySessionUrl, params + "&" + "signature" + "=" + signature);
                    LogUtil.d(TAG,"result = " + result);
                    // post returns an empty string after any exception or a non-200 status, so in
                    // those cases no event is sent.
                    if(TextUtils.isEmpty(result)) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    // Every field defaults to "-1" and changes only on errcode 200. There, adult
                    // 407 gives adult "1" and 408 gives "0", both with realname "1". 409 gives
                    // realname "0" with adult "-1", and any other value leaves both "-1". sex
                    // always stays "-1".
                    int errcode = jsonObject.optInt("errcode", -1);
                    int age = jsonObject.optInt("age");
                    LogUtil.d(TAG,"age = "+age);
                    String adult = "-1";
                    String realname = "-1";
                    String sex = "-1";
                    if(200 == errcode) {
                        int adultRes = jsonObject.optInt("adult",-1);
                        realname = "1";
                        switch (adultRes) {
                            case 407:{
                                adult = "1";//成年
                            }break;
                            case 408:{
                                adult = "0";//未成年
                            }break;
                            case 409:{
                               realname = "0";//未实名认证
                            }break;
                            default:{
                                realname = "-1";
                            }break;
                        }
                    }

                    Map<String, String> userInfoMap = new HashMap<>();
                    userInfoMap.put("adult", adult);
                    userInfoMap.put("realname", realname);
                    userInfoMap.put("sex", sex);
                    // optInt returns 0 when age is missing, so the age key is sent only for a
                    // positive value.
                    if( age > 0) {
                        userInfoMap.put("age", String.valueOf(age));
                    }

                    LogUtil.d(TAG, "-track app_userinfo_post");
                    TJManager.getInstance().event(CoreManager.getInstance().getContext(), "app_userinfo_post", userInfoMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends params as the form body and reads the reply line by line, adding "\n" after each line.
     * It returns an empty string on a non-200 status or any exception, and the finally block
     * disconnects in every case.
     */
    private String post(String strURL, String params) {
        HttpURLConnection connection = null;
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(strURL);// 创建连接
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST"); // 设置请求方式
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");// 设置发送数据的格式
            connection.setRequestProperty("Accept-Charset", "UTF-8"); // utf-8编码
            connection.setRequestProperty("contentType", "UTF-8");

            // 设置是否使用缓存
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            //连接超时
            connection.setConnectTimeout(10000);
            //读取超时
            connection.setReadTimeout(10000);

            connection.connect();
            try (DataOutputStream dataout = new DataOutputStream(connection.getOutputStream())) {
                // writeBytes writes only the low 8 bits of each char, so the body matches params
                // only for characters below 256.
                dataout.writeBytes(params);
                dataout.flush();// 刷新、关闭
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStream = new InputStreamReader(connection.getInputStream(), "UTF-8");
                // 保存服务端返回的结果
                try (BufferedReader reader = new BufferedReader(inputStream)) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                        result.append("\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Opens no verification screen; it reports success to the listener at once.
     */
    public void showVerify(Activity activity, OnRealNameVerifyProcessListener realNameVerifyListener) {
        realNameVerifyListener.onSuccess();
    }

    /**
     * Code 0 gives result 0, and -12 or -18004 give result 2. On -102 with retryLogin true it logs
     * in again and retries once with retryLogin false, so there is at most one re-login per
     * payment. Every other case gives result 1.
     */
    final void payWithCode(final Activity activity, final PayParams params, final MiBuyInfo buyInfo, final boolean retryLogin) {

        MiCommplatform.getInstance().miUniPay(activity, buyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                LogUtil.d(TAG, "payWithCode code = " + code);
                switch (code) {
                    case 0:{
                        params.setReason("支付成功");
                        params.setPayResult(0);
                        onPayFinish(params);
                        break;
                    }
                    case -102:{
                        if (retryLogin) {
                            login(activity, new MiLoginCallback() {
                                @Override
                                public void onLoginSuccess(String message) {
                                    payWithCode(activity, params, buyInfo, false);
                                }

                                @Override
                                public void onLoginCancel(String message) {
                                    params.setReason("支付失败，需要登录小米账号");
                                    params.setPayResult(1);
                                    onPayFinish(params);
                                }

                                @Override
                                public void onLoginFail(int errorCode, String message) {
                                    params.setReason("支付失败，需要登录小米账号");
                                    params.setPayResult(1);
                                    onPayFinish(params);
                                }
                            });
                        } else {
                            params.setReason("支付失败，需要登录小米账号");
                            params.setPayResult(1);
                            onPayFinish(params);
                        }
                        break;
                    }
                    case -12:
                    case -18004:{
                        params.setReason("支付取消");
                        params.setPayResult(2);
                        onPayFinish(params);
                        break;
                    }
                    default: {
                        params.setReason("支付失败");
                        params.setPayResult(1);
                        onPayFinish(params);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() { return PAYATTR; }

    /**
     * Returns result -2 when the agent is not initialised. Otherwise it logs in first if needed; a
     * login cancel or failure gives result 1 with reason "支付失败".
     */
    @Override
    public void pay(final Activity activity, final PayParams params) {
        if(!isInited()) {
            LogUtil.d(TAG, "pay isInited:false");
            params.setPayResult(-2);
            onPayFinish(params);
            return;
        }

        if(isLoginSuccess) {
            LogUtil.d(TAG, "pay isLoginSuccess");
            pay(activity, params, true);
        } else {
            LogUtil.d(TAG, "pay login");
            login(activity, new MiLoginCallback() {
                @Override
                public void onLoginSuccess(String message) {
                    pay(activity, params, true);
                }

                @Override
                public void onLoginCancel(String message) {
                    params.setReason("支付失败");
                    params.setPayResult(1);
                    onPayFinish(params);
                }

                @Override
                public void onLoginFail(int errorCode, String message) {
                    params.setReason("支付失败");
                    params.setPayResult(1);
                    onPayFinish(params);
                }
            });
        }
    }

    private void pay(final Activity activity, final PayParams params, boolean retryLogin) {
        // Looks up the fee item by pay id and price; a missing item or a null code gives result
        // -3.
        FeeInfo.FeeItem item = mFeeInfo.getFeeItem(params.getPayId(), params.getPayPrice());
        if(item == null) {
            params.setPayResult(-3);
            onPayFinish(params);
            return;
        }
        LogUtil.d(TAG, "fee id:" + item.getID());
        String code = item.getCode();
        String desc = item.getDesc();

        // Code and description go onto params before the null check, so onPayFinish gets them on
        // the -3 path too.
        params.setPayCode(code);
        params.setPayDesc(desc);
        if (code == null) {
            params.setPayResult(-3);
            onPayFinish(params);
            return;
        }
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The trade id becomes the SDK order id and the count is fixed at 1. CpUserInfo joins the
        // project id and device value with "_".
        miBuyInfo.setCpOrderId(params.getTradeId());
        miBuyInfo.setProductCode(code);
        miBuyInfo.setCount(1);
        miBuyInfo.setCpUserInfo(Utils.get_prjid() + "_" + Utils.get_imei());

        LogUtil.d(TAG, "PayCode:" + code);
        LogUtil.d(TAG, "PayDesc:" + desc);
        LogUtil.d(TAG, "ProductCode:" + code);
        LogUtil.d(TAG, "getTradeId: " + params.getTradeId());
        LogUtil.d(TAG, "CpUserInfo:" + Utils.get_prjid() + "_" + Utils.get_imei());

        payWithCode(activity, params, miBuyInfo, true);
    }

    /**
     * Used by doLogin, pay and payWithCode. Inside login, only onLoginSuccess and onLoginFail are
     * ever called.
     */
    public interface MiLoginCallback {
        void onLoginSuccess(String message);
        void onLoginCancel(String message);
        void onLoginFail(int errorCode, String message);
    }
}
