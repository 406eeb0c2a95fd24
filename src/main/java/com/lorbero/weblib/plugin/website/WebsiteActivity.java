/*
 * Shows a web page in a WebView, loading the URL passed in an intent extra, with a bottom bar for
 * back, forward, home and refresh. A WebViewClient keeps navigation in the view, checks again at
 * each page start whether back and forward are possible, and toasts main-frame load errors. The
 * back key walks the page history before leaving. activityStart is the entry point that puts the
 * URL extra in place. setCookies copies cookies held by MyCookieJar into the WebView's
 * CookieManager for the host of a given URL.
 */
package com.lorbero.weblib.plugin.website;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbero.weblib.R;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.LoginPresenter;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.retrofit.cookie.MyCookieJar;
import com.lorbero.weblib.start.SecretActivity;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;

public class WebsiteActivity extends AppCompatActivity {

    /**
     * Intent extra key for the start URL, written by activityStart and read in onCreate.
     */
    private static final String DATA_ROOT_URL = "URL";
    public static final String TAG = "WebsiteActivity";
    public Context mContext;
    private BottomBar mBottomBar;
    SharedPreferences sp;
    /**
     * This field is static, so each new instance overwrites it in onCreate, and onDestroy sets it
     * back to null when it still holds that instance's view.
     */
    public static WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        sp = getSharedPreferences("User", MODE_PRIVATE);

        mWebView = findViewById(R.id.web_view);
        // 初始化WebView
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript, DOM storage and script-opened windows are enabled for pages that rely on
        // them. Wide viewport plus overview mode fits the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true); //启用内置缩放装置
        webSettings.setUseWideViewPort(true);    //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);    // 缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setMediaPlaybackRequiresUserGesture(false);//主要在这里设置视频播放时网页是否需要用户交互


        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The new URL is loaded into this same WebView, so link navigation stays inside
                // the activity. This override exists only from API 21.
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each navigation, including back and forward, so the buttons match the
                // history as the new page starts.
                resetBackAndForwardButton(view);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookie acceptance is switched on for the process-wide CookieManager after each
                // finished page.
                cookieManager.setAcceptCookie(true);
                cookieManager.getCookie(url);
                super.onPageFinished(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are shown; errors for images, scripts and other
                // subresources stay silent.
                if (request.isForMainFrame()) {
                    showMessage("加载页面失败");
                }
                super.onReceivedError(view, request, error);
            }


        });

        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_with_enable_state);
        mBottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_arrow_forward_with_enable_state);
        mBottomBar.setCustomButton(R.id.button_custom3, R.drawable.ic_home_white);
        mBottomBar.setCustomButton(R.id.button_custom1, R.drawable.ic_refresh_white);
        mBottomBar.setOnButtonClickListener(new BottomBar.OnButtonClickListener() {
            @Override
            public void onClick(View button) {
                switch (button.getId()) {
                    case R.id.button_custom1:
                        refresh();
                        break;
                    case R.id.button_custom3:
                        // Whatever SecretActivity.isFirst and LoginPresenter.isSuccess hold, each
                        // branch ends in finish().
                        if (SecretActivity.isFirst){
                            //如果是第一次启动
                            finish();
                        }else {
                            //如果不是第一次启动
                            if (LoginPresenter.isSuccess){
                                finish();
                            }else {
                                finish();
                            }
                        }
                        break;
                    case R.id.button_custom4:
                        mWebView.goForward();
                        break;
                    case R.id.button_custom5:
                        mWebView.goBack();
                        break;
                    default:
                        break;
                }
            }
        });
        // Both arrows start enabled; the first onPageStarted replaces this with the real canGoBack
        // and canGoForward values.
        mBottomBar.setButtonEnable(R.id.button_custom4, true);
        mBottomBar.setButtonEnable(R.id.button_custom5, true);

        // The start URL is read from the extra that activityStart writes.
        String DatamRootUrl = getIntent().getStringExtra(DATA_ROOT_URL);
        mWebView.loadUrl(DatamRootUrl);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and is consumed. Only when no history is left
        // does the default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& mWebView.canGoBack())
        {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        //设置WebView销毁
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            // The page is blanked and its history cleared. The view is then detached from its
            // parent before destroy(), which expects a WebView already out of the view hierarchy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            if (mWebView == webView) {
                mWebView = null;
            }
        }
        super.onDestroy();

    }
    private void resetBackAndForwardButton(WebView webView) {
        // button_custom5 is back and button_custom4 is forward, matching the click handler in
        // onCreate.
        mBottomBar.setButtonEnable(R.id.button_custom5, webView.canGoBack());
        mBottomBar.setButtonEnable(R.id.button_custom4, webView.canGoForward());
    }

    public void refresh() {
        mWebView.reload();
    }

    /**
     * showStartView, showHomeView and showLoginView each only start their screen on top of this
     * one.
     */
    public void showStartView() {
        Intent intent = new Intent(this, SecretActivity.class);
        startActivity(intent);
    }

    public void showHomeView() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public void showLoginView() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * An empty url throws IllegalArgumentException before any intent is built. NEW_TASK lets the
     * callers that pass a base context (SecretActivity, LoginActivity) start the page.
     */
    public static void activityStart(Context context, String url) {
        if (StringUtil.isEmpty(url)) {
            throw new IllegalArgumentException("url should not be empty");
        }

        Intent activityIntent = new Intent(context,WebsiteActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra(DATA_ROOT_URL,url);
        context.startActivity(activityIntent);

    }
    /*
     * 设置cooike信息
     */
    @SuppressWarnings("deprecation")
    public void setCookies(String url){
        // Before API 21, CookieSyncManager must be created before getInstance is used for the sync
        // below.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        // 获取客户端cookie进行设置
        MyCookieJar cookiejar = new MyCookieJar(this);	//new 自定义的客户需端cookie
        // The string form of the jar's cookies is split on ';', and each piece is split at its
        // first '=' into name and value. For example, 'a=1;b=x=y' sets 'a=1' and 'b=x=y' on the
        // URL's host.
        String cookiestr = cookiejar.getCookies().toString();
        if(!TextUtils.isEmpty(cookiestr)){
            String[] split = cookiestr.split(";");
            for (int i = 0; i<split.length; i++){
                int index=split[i].indexOf("=");
                String field = split[i].substring(0,index);
                String value = split[i].substring(index+1);
                String cookie = field + "=" + value;
                CookieManager.getInstance().setCookie(getDomain(url),cookie);
                CookieSyncManager.getInstance().sync();
            }
        }
    }
    private String getDomain(String url){
        url=url.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            url=url.substring(0, url.indexOf('/'));
        }
        return url;
    }
}
