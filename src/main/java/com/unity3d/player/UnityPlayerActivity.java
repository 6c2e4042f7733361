/*
 * Hosts the Unity player view and wires the game-center SDK, the MiMo ad SDK and an ad manager
 * around it. onCreate builds a full-screen FrameLayout holding the UnityPlayer and adds a
 * bottom-right rating icon plus a bottom-left icon that opens the policy URL externally. It then
 * starts login, ad SDK init, a local "AdTest" broadcast receiver and AdManager. Input and
 * lifecycle callbacks are forwarded to mUnityPlayer, except that a back key press opens the SDK
 * exit dialog. AdManager.isFront tracks foreground state, and every touch is also passed to the ad
 * manager through reflection.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.boot.Logger;
import com.android.boot.ad.AdInitCallback;
import com.android.boot.ad.AdManager;
import com.android.boot.ad.IdentifierTool;
import com.android.boot.ad.RewardCallback;
import com.android.boot.ad.TouchTools;
import com.android.boot.ad.proxy.RefInvoke;
import com.ta.wdjl.mi.R;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{

    private static final int AGE_RATING_ICON_SIZE_DP = 60;
    private static final int AGE_RATING_ICON_MARGIN_DP = 16;
    /**
     * Held so setupAgeRatingIcon can detect an icon that is already attached and avoid adding a
     * second one.
     */
    private ImageView ageRatingIcon;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver adTestReceiver;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back key down goes through normal Activity dispatch, which reaches onKeyDown and
        // the exit dialog; every other key event, including back key up, goes straight to Unity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets Unity react to configuration changes that the activity handles itself instead of
        // being recreated.
        mUnityPlayer.configurationChanged(newConfig);
    }



    /**
     * Hands the URL to whichever app handles ACTION_VIEW; when none does, startActivity throws,
     * and the catch only logs so the game keeps running.
     */
    private void openWebView(String userAgreementUrl) {
        Log.d("WebView", "Attempting to open URL: " + userAgreementUrl);
        Intent webPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(userAgreementUrl));
        try {
            startActivity(webPageIntent);
        } catch (Exception e) {
            Log.e("WebView", "Failed to open URL: " + userAgreementUrl, e);
        }
    }
    protected void onCreate(Bundle savedInstanceState)
    {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content is set, so it precedes setContentView
        // below.
        super.onCreate(savedInstanceState);

        // Both arguments are this: the activity is the context and, as
        // IUnityPlayerLifecycleEvents, also receives onUnityPlayerQuitted and
        // onUnityPlayerUnloaded.
        mUnityPlayer = new UnityPlayer(this, this);
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // 宽度 100%
                ViewGroup.LayoutParams.MATCH_PARENT  // 高度 100%
        ));

        // 将 UnityPlayer 添加到根布局中
        rootLayout.addView(mUnityPlayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        setContentView(rootLayout);
        // Added after the Unity view, so the icon is drawn above the game in the root layout.
        setupAgeRatingIcon(rootLayout);
        mUnityPlayer.requestFocus();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.hx_privacy);
        // Sizes are raw pixels, not dp, so the icon's physical size changes with screen density.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(70, 70);
        layoutParams.width = 70; // 设置图片宽度
        layoutParams.height = 70; // 设置图片高度

// 设置ImageView的布局参数
        imageView.setLayoutParams(layoutParams);
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.LEFT;
        // 将ImageView添加到UnityPlayer中
        mUnityPlayer.addView(imageView);
        imageView.setOnClickListener(v -> {
            openWebView("http://policy.example/privacy.html");
        });


        // Consent is reported again here before miLogin is requested.
        MiCommplatform.getInstance().onUserAgreed(this);

        // The login result is only logged; neither the code nor the account info is stored or
        // passed to Unity.
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                Logger.log("登录 => " + code);
            }
        });

        // The init outcome is only logged, and nothing waits for onSuccess before AdManager.init
        // runs further down.
        MiMoNewSdk.init(this, "YOUR_MI_APP_ID", "无敌将领", new MIMOAdSdkConfig(false, false), new IMediationConfigInitListener() {
            @Override
            public void onFailed(int code) {
                Logger.log("MiMoNewSdk init onFailed" + code);
            }

            @Override
            public void onSuccess() {
                Logger.log("MiMoNewSdk init onSuccess");
            }
        });

        adTestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 处理广播消息的逻辑
                String id = intent.getStringExtra("ID");
                // A missing ID extra returns early; an unrecognised value matches no case and does
                // nothing.
                if (id == null) {
                    return;
                }
                switch (id) {
                    case "0":
                        //激励视频
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "showReward", new RewardCallback() {
                            @Override
                            public void onReward() {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        break;
                    case "1":
                        //插屏
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 3000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(), "Interstitial"));
                        break;
                    case "2":
                        //模板A
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 4000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(),"TemplateA"));
                        break;
                    case "3":
                        //模板B
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 4000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(),"TemplateB"));
                        break;
                    case "4":
                        //模板C
                    {
                        // 在主线程延迟执行
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "showNative", RefInvoke.getFieldObj(AdInitCallback.adManagerInstance, "containerTemplateC"), RefInvoke.getStaticFieldObj(AdManager.class.getName(),"TemplateC"), false);
                        }, 300);
                    }
                        break;
                    case "5":
                        //模板D
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 4000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(),"TemplateD"));
                        break;
                    case "6":
                        //全屏插屏
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 3000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(),"FullInterstitial"));

                        break;
                    case "7":
                        //banner
                        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "sendMessage", 3000, false, RefInvoke.getStaticFieldObj(AdManager.class.getName(),"Banner"));
                        break;
                }
            }
        };
        // The flag overload exists from TIRAMISU on; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering AdTest, and older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(adTestReceiver, new IntentFilter("AdTest"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(adTestReceiver, new IntentFilter("AdTest"));
        }

        // Static state read by the ad code is set before AdManager.init, so the activity reference
        // and foreground flag are in place when it starts.
        TouchTools.mainActivity = this;
        AdManager.isFront = true;
        IdentifierTool.collectDeviceInfo();
        //AD Initialize
        AdManager.init(this, new AdInitCallback(this));


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch reaches the ad manager first through reflection and then dispatches
        // normally; the reflective call's result is ignored.
        RefInvoke.invokeMethod(AdInitCallback.adManagerInstance, "setTouchListener", ev);
        return super.dispatchTouchEvent(ev);
    }

    // --- Age Rating Icon Helper Method ---
    private void setupAgeRatingIcon(FrameLayout rootView) {
        if (rootView == null) {
            Log.e("AgeRating", "Root layout is null! Cannot add age rating icon.");
            return;
        }
        // Makes repeated calls harmless: an icon that already has a parent is never added twice.
        if (ageRatingIcon != null && ageRatingIcon.getParent() != null) {
            // 图标已存在并且已是子视图，不再重复添加
            return;
        }

        ageRatingIcon = new ImageView(this);

        // If the drawable is missing, the field is cleared and no icon is added.
        try {
            ageRatingIcon.setImageResource(R.drawable.shil);
        } catch (Resources.NotFoundException e) {
            Log.e("AgeRating", "Age rating icon resource not found (R.drawable.shil)! Cannot add icon.", e);
            ageRatingIcon = null; // 重置，以防后续代码出错
            return;
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // A 50x50 pixel icon pinned bottom-right with 20 pixel margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        params.bottomMargin = 20;
        params.rightMargin = 20;

        ageRatingIcon.setLayoutParams(params);

        rootView.addView(ageRatingIcon);
        // Not clickable or focusable, so touches on it fall through to the Unity view beneath.
        ageRatingIcon.setClickable(false);
        ageRatingIcon.setFocusable(false);
        Log.d("AgeRating", "Age rating icon added to bottom-right.");
    }
    // --- End Age Rating Icon Helper Method ---


    // --- Xiaomi Store Specific Method ---
    private void triggerXiaomiExitDialog() {
        Log.d("XiaomiExit", "Triggering Xiaomi Exit Dialog.");
        // Only the code checked below ends the process; any other code just logs and the game
        // carries on.
        MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {
            @Override
            public void onExit(int code) {
                Log.d("XiaomiExit", "Xiaomi SDK onExit callback, code: " + code);
                if (code == 10001){ // 10001 代表用户确定退出
                    Log.d("XiaomiExit", "User selected exit via Xiaomi SDK. Killing process.");
                    // 彻底结束应用进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    Log.d("XiaomiExit", "User cancelled exit or other code: " + code);
                }
            }
        });
    }
    // --- End Xiaomi Store Specific Method ---


    @Override protected void onDestroy ()
    {
        Log.d("Lifecycle", "onDestroy");
        // The player is destroyed before the receiver is unregistered and before super.onDestroy.
        if (mUnityPlayer != null) mUnityPlayer.destroy();
        unregisterReceiver(adTestReceiver);
        super.onDestroy();
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only for back key down via super.dispatchKeyEvent; returning true stops the
        // default back handling, so the activity is not finished here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("XiaomiExit", "Back button pressed. Triggering Xiaomi Exit Dialog.");
            triggerXiaomiExitDialog(); // Call the Xiaomi helper method
            return true; // We handled the back press for Xiaomi
        }
        // For other key codes, let Unity handle it
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public void onLowMemory() { super.onLowMemory(); if (mUnityPlayer != null) mUnityPlayer.lowMemory(); }
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, which is then also passed
        // to Unity.
        setIntent(intent);
        if (mUnityPlayer != null) mUnityPlayer.newIntent(intent);
    }

    @Override protected void onPause()
    {
        // isFront is cleared before super.onPause and set before super.onResume, so the ad code
        // sees the state change as early as possible.
        AdManager.isFront = false;
        super.onPause();
        Log.d("Lifecycle", "onPause");
        if (mUnityPlayer != null) mUnityPlayer.pause();
    }
    @Override protected void onResume()
    {
        AdManager.isFront = true;
        super.onResume();
        Log.d("Lifecycle", "onResume");
        mUnityPlayer.resume();
    }
    @Override protected void onStart()
    {
        super.onStart();
        Log.d("Lifecycle", "onStart");
    }
    @Override protected void onStop() {
        super.onStop();
        Log.d("Lifecycle", "onStop");
    }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the most severe running level is forwarded as lowMemory; other levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if (mUnityPlayer != null) mUnityPlayer.lowMemory();
        }
    }
    @Override public void onUnityPlayerQuitted() { Log.d("Lifecycle", "onUnityPlayerQuitted"); }
    /**
     * After Unity unloads, the whole task is sent to the background rather than the activity being
     * finished.
     */
    @Override public void onUnityPlayerUnloaded() { Log.d("Lifecycle", "onUnityPlayerUnloaded"); moveTaskToBack(true); }
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus); }

     /**
      * Only logs; the account info is not used.
      */
     public void doLogin(MiAccountInfo miAccountInfo) {
         Log.d("XiaoMiSDK", "doLogin called with MiAccountInfo");
    }

    /**
     * Only logs; the listener is never invoked.
     */
    public void doLogin(OnLoginProcessListener onLoginProcessListener) {
        Log.d("XiaoMiSDK", "doLogin called with OnLoginProcessListener");
    }

    private void ShowLog(String message) {
         Log.d("UnityPlayerActivity", message);
    }


    /**
     * Returns cmdLine unchanged; a subclass can override it to alter the arguments.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    /**
     * Created in onCreate before any forwarding uses it; some callbacks still check it for null
     * first.
     */
    protected com.unity3d.player.UnityPlayer mUnityPlayer;
}
