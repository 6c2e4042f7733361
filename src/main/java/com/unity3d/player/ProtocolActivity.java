/*
 * Gates entry to the game behind a one-time privacy consent. onCreate reads a stored "agree" flag,
 * and setPrivacy then either forwards straight to MarMainActivity or shows a non-cancelable
 * full-screen dialog with the policy page in a WebView. Agreeing stores the flag, notifies
 * MiCommplatform, starts MarMainActivity and closes this activity, while refusing ends the
 * process. The static preferences and editor are assigned in onCreate and must exist before either
 * button's listener runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.boot.Logger;
import com.mar.sdk.MarMainActivity;
import com.ta.wdjl.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class ProtocolActivity extends Activity {

    private static SharedPreferences sharedPreferences;
    /**
     * Snapshot of the stored flag taken once in onCreate; it is not refreshed when the agree
     * button writes true.
     */
    private boolean isAgree;
    /**
     * Static so the lambda listeners can write through it; the agree listener relies on onCreate
     * having assigned it.
     */
    private static SharedPreferences.Editor editor;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sharedPreferences = getSharedPreferences("aa", MODE_PRIVATE);//创建sharedPreference对象
        isAgree = sharedPreferences.getBoolean("agree", false);//使用sharedPreference对象得到boolean类型的agree值
        editor = sharedPreferences.edit(); //获取edit()对象

        // Runs after the editor exists, because the agree listener writes through it.
        setPrivacy();

    }
    private void setPrivacy() {
        // On first launch the default passed to getBoolean is false, so the dialog keeps appearing
        // until "agree" has been committed as true.
        if (!isAgree) {
            View v = LayoutInflater.from(this).inflate(R.layout.activity_protocol, null);
            WebView webView = v.findViewById(R.id.wv_privacy_content);
            webView.setBackgroundColor(Color.TRANSPARENT);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //如果访问的页面中设置了Viewport ，则使用页面中的，否则使用wideviewport
            webSettings.setLoadWithOverviewMode(true);
            //设置webview推荐使用的窗口
            webSettings.setUseWideViewPort(true);
            // Keeps link navigation inside this WebView instead of handing URLs to another app;
            // returning true tells WebView the load was handled here.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用WebView加载显示url
                    view.loadUrl(url);
                    //返回true
                    return true;
                }
            });
            //调用loadUrl方法为WebView加载网页
            webView.loadUrl("http://policy.example/privacy.html");
            // With setCancelable(false) the back key and outside taps cannot dismiss the dialog,
            // so only the two buttons leave it.
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.FullScreenDialog)
                    .setView(v)
                    .setCancelable(false)
                    .show();
            // 确保 dialog 全屏的特殊设置
            Window dialogWindow = alertDialog.getWindow();
            // getWindow can return null; the dialog is forced to fill the screen only when a
            // window exists.
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent); // 可选
            }
            Button btn_refuse = v.findViewById(R.id.bt_refuse);
            //不同意隐私协议，必须得退出
            btn_refuse.setOnClickListener(view -> {
                System.exit(0);
                finish();

            });
            //同意隐私协议，正常进入游戏
            Button btn_agree = v.findViewById(R.id.bt_consent);
            btn_agree.setOnClickListener(view -> {
                // commit writes synchronously, so the flag is stored before the next activity
                // starts and a later onCreate takes the else branch.
                editor.putBoolean("agree", true).commit();
                MiCommplatform.getInstance().onUserAgreed(this);
                Intent intent = new Intent(this, MarMainActivity.class);
                startActivity(intent);
                Logger.log("onUserAgreed =>");
                alertDialog.dismiss();
                finish();

            });
        } else {//上次已经同意了，直接进入
            // This path never shows any content of its own and only forwards.
            Intent intent = new Intent(this, MarMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
