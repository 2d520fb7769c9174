/*
 * Shows the Wi-Fi authentication page from SettingsConstants.wifiAuthUrl in a WebView, and falls
 * back to a bundled error page when Wi-Fi is not connected or the main frame fails to load.
 * setupActivityComponent reads the URL, configures the WebView, makes the first load and then
 * installs a client that rechecks the connection on each navigation. Page script calls back
 * through the object registered as "android": htmlFinish closes the screen, getTitleStr returns
 * the title and refresh reloads. The url field is shared by the first load and refresh, and
 * onDestroy tears the WebView down.
 */
package com.fenrorex.settings.activity.wifi.authentication;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrorex.settings.R;
import com.fenrorex.settings.SettingsConstants;
import com.fenrorex.settings.base.BaseSettingsActivity;
import com.fenrorex.settings.utils.ActivityHelper;
import com.fenrorex.settings.utils.wifi.WifiHelper;

public class CommonWebViewActivity extends BaseSettingsActivity {

    private WebView webView;
    private String titleText;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityHelper.init();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initTitleRes() {
        return R.string.wifi_auth;
    }

    @Override
    public void setupActivityComponent() {
        titleText = getString(R.string.wifi_auth);
        webView = findViewById(R.id.webView);
        url = SettingsConstants.wifiAuthUrl;
        // A null, empty or whitespace-only URL hides the WebView; the steps below run either way.
        if (TextUtils.isEmpty(url) || url.trim().length() == 0) {
            webView.setVisibility(View.GONE);
        }
        configureWebSettings();

        // First load: the bundled error page while Wi-Fi is down, otherwise the authentication
        // URL.
        if (!WifiHelper.getInstance(getApplicationContext()).isWifiConnected()) {
            webView.loadUrl("file:///android_asset/settingerror/errorPageWifi.html");
        } else {
            webView.loadUrl(url);
        }
        // Set after configureWebSettings, so this client replaces the plain WebViewClient
        // installed there.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!WifiHelper.getInstance(getApplicationContext()).isWifiConnected()) {
                    view.loadUrl("file:///android_asset/settingerror/errorPageWifi.html");
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // A load error of the main frame replaces the current page with the local error page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/settingerror/errorPageWifi.html");
                }
            }

        });
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_common_webview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    private void configureWebSettings() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置可以运行JS脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "android");
    }

    /**
     * Page script calls this as android.htmlFinish() to close the screen.
     */
    @JavascriptInterface
    public void htmlFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The page is blanked, history cleared and the view detached from its parent before
        // destroy(); nulling the field drops the activity's reference to the destroyed view.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public String getTitleStr() {
        return titleText;
    }

    @JavascriptInterface
    public void refresh() {
        // JavaScript interface calls arrive on a WebView background thread, so the reload is
        // posted to the view's UI thread. While Wi-Fi is down, the error page is loaded only if it
        // is not already showing, so repeated refresh calls from that page do not reload it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!WifiHelper.getInstance(getApplicationContext()).isWifiConnected()) {
                    if (!webView.getUrl().equals("file:///android_asset/settingerror/errorPageWifi.html"))
                        webView.loadUrl("file:///android_asset/settingerror/errorPageWifi.html");
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }
}
