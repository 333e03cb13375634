/*
 * Shows a full-screen dialog holding a WebView. showWebView builds a page address from WebData and
 * keeps a callback, while showWebViewUrl takes an address as given and has no callback. The
 * address is kept in a field and loaded only when onCreate runs on first show, so later calls do
 * not reload a dialog that was already created. The close button either posts lid, zone and uid
 * and hands the reply to the callback before dismissing, or just dismisses when there is no
 * callback. The back key is swallowed, so that button is the only built-in way out.
 */
package com.ixnevio.gamecenter.web;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewDialog extends Dialog {
    private Context m_context;
    private WebView webView;
    private String m_dynamicQues;
    private Button closeBT;
    private WebCallBack m_webCallBack;
    private WebData m_webData;

    public WebViewDialog(Context activity) {
        super(activity, ResourceUtils.getIdByName(activity, "R.style.ShareDialog"));
        m_context = activity;

    }

    public void showWebView(WebData webData, WebCallBack webCallBack) {
        this.m_webCallBack = webCallBack;
        this.m_webData = webData;
        System.out.println("str:"+webData.toString());

        // Must run before show, because onCreate reads m_dynamicQues when the dialog is first
        // shown.
        setWebUrl();
        show();
    }

    public void showWebViewUrl(String url) {
        this.m_dynamicQues = url;
        // With no callback, the close button only dismisses, so this path never touches m_webData
        // and needs none.
        this.m_webCallBack = null;
        show();
    }

    private void setWebUrl() {


        // Values are joined unencoded, and a null field becomes the text "null". E.g. base B, tid
        // 1, lid 2, zone 3, uid 4, params x gives
        // "B?tid=1&lid=2&zone=3&uid=4&timestamp=<ms>&params=x".
        m_dynamicQues = m_webData.getGetWebUrl() + "?tid=" + m_webData.getM_tid() + "&lid=" + m_webData.getM_lid()
                + "&zone=" + m_webData.getM_zone() + "&uid=" + m_webData.getM_uid()
                + "&timestamp=" + System.currentTimeMillis()
                + "&params=" + m_webData.getM_params();


    }


    /**
     * Runs once, on first show; view ids are looked up by name, and the page comes from whatever
     * address was set before that first show.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(m_context, "R.layout.ixnevio_webdialog_layout"));
        webView = (WebView) this.findViewById(ResourceUtils.getIdByName(m_context, "R.id.ViewID"));
        closeBT = (Button) this.findViewById(ResourceUtils.getIdByName(m_context, "R.id.closseID"));
        closeBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_webCallBack != null) {
                    postClose();
                } else {
                    dismiss();
                }
            }
        });
        initWeb(m_dynamicQues);
    }

    private void initWeb(String pageUrl) {
        webView.loadUrl(pageUrl);
        // Every link followed inside the page loads in this same WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even a stale one, so the network is used only
        // on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }



    public void show() {
        // The window is kept non-focusable while it appears and the immersive flags are applied,
        // then it is made focusable again so the WebView and button can take input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(this.getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View v) {

        // The flag set, including IMMERSIVE_STICKY, needs API 19; on older versions the default
        // bars stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }


    }


    public void dismiss() {
        super.dismiss();

    }

    /**
     * Sends lid, zone and user_id (taken from uid) to the post address. The dialog closes only
     * inside the reply handler, not when the button is pressed.
     */
    private void postClose() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("lid", m_webData.getM_lid());
        map.put("zone", m_webData.getM_zone());
        map.put("user_id", m_webData.getM_uid());

        new HttpConnect().post(m_webData.getPostUrl(), map, new CallBack() {

            @Override
            public void callBack(String result) {
                m_webCallBack.callBack(result);
                System.out.println("str:"+result);
                dismiss();
            }
        });


    }

    /**
     * Reapplies the same immersive flags whenever focus comes back, since the bars can reappear
     * while the window is unfocused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 当前窗口得到焦点且 Build.VERSION.SDK_INT>=19 时，
        // 自动隐藏虚拟按键，将窗口切换到沉浸模式 (Immersive Mode)
        if (hasFocus && hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Returning true consumes both the down and the up event of back, so back neither cancels the
     * dialog nor reaches the activity.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//返回
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
