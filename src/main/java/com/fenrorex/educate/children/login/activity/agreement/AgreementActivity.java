/*
 * Shows an agreement page in a WebView. setupActivityComponent finds and configures the WebView.
 * initData asks EducationApi for the protocol, passing a language code taken from the device
 * locale, and on success loads the returned content string into the WebView. The request callback
 * uses the webView field, so setupActivityComponent must have run before a response arrives.
 * onDestroy releases the request object and takes the WebView down before the base teardown.
 */
package com.fenrorex.educate.children.login.activity.agreement;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenrorex.educate.children.login.bean.AgreementBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.dosmono.login.R;

import java.util.Locale;

public class AgreementActivity extends IMVPActivity<IPresenter> {

    /**
     * Set in setupActivityComponent and null before then; onDestroy checks for null before tearing
     * it down.
     */
    private WebView webView;
    /**
     * Created in initData and released in onDestroy, which guards against it never having been
     * created.
     */
    private EducationApi agreementRequest;



    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_agreement;
    }

    @Override
    public void setupActivityComponent() {

        webView = this.findViewById(R.id.agreement_webView);

        //拿到WebSettings对象，用来配置WebView的一些属性
        WebSettings settings = webView.getSettings();
        // 启用JS
        settings.setJavaScriptEnabled(true);

        // Used to decode page bytes only when the page itself declares no charset.
        settings.setDefaultTextEncodingName("UTF-8");
        // 会适应WebView宽度布置网页
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置大视野模式
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Fills the area behind the page with the app colour, so it shows while nothing is loaded
        // or if the load never happens.
        webView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_khaki));
        // 禁止长按
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {

        agreementRequest = new EducationApi();

        Locale locale = Locale.getDefault();
        //判断语言
        String language = locale.getLanguage();
        // Only two codes are sent: any Chinese locale, for example zh_TW, gives "zh", and every
        // other language, for example "fr", falls back to "en".
        language = !TextUtils.isEmpty(language) && "zh".equals(language) ? "zh" : "en";
        // The loading indicator is hidden in both callbacks, so each path out of the request
        // clears it.
        showLoading();
        agreementRequest.getProtocol(1,language, 7, new RequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(AgreementBean response) {
                hideLoading();
                // A null response, null body or empty content leaves the page blank and shows no
                // error.
                if (response != null && response.getBody() != null) {
                    AgreementBean.BodyBean info = response.getBody();
                    if (!TextUtils.isEmpty(info.getContent())) {
                        // The body's content field is treated as a URL to load, not as HTML
                        // markup.
                        webView.loadUrl(info.getContent());
                    }
                }
            }

            @Override public void onFailed(int errorCode) {
                hideLoading();
                // After hiding the loader, the failure goes on to the base callback's own
                // handling.
                super.onFailed(errorCode);
            }
        });

    }

    @Override
    public int initTitleRes() {
        return R.string.agreement_title;
    }

    @Override
    protected void onDestroy() {

        if (agreementRequest != null) {
            agreementRequest.onDestroy();
        }

        if (webView != null) {

            // The WebView is detached from its parent before destroy, because destroy expects a
            // view that is no longer in the hierarchy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            // A throw from destroy is caught so that super.onDestroy below still runs.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();
    }


}
