/*
 * Shows the group service agreement in a WebView. setupActivityComponent configures the WebView.
 * initData then picks a language from the device locale and requests the protocol through
 * EducationApi. The returned content string is loaded into the WebView as a URL. onDestroy
 * releases the API object and tears the WebView down before the base class cleanup runs.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.entity.AgreementBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.mvp.IPresenter;

import java.util.Locale;

import org.json.JSONException;

/**
 * 群服务协议
 */
public class GroupServiceAgreementActivity extends IMVPActivity<IPresenter> {
    /**
     * Created in initData and released in onDestroy.
     */
    private EducationApi agreementApi;
    private WebView webView;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return  R.layout.activity_agreement;
    }

    @Override
    public void setupActivityComponent() {
        webView=findViewById(R.id.agreement_webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport combined with overview mode lets the page open scaled to the screen width.
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);
        // The page background is painted with the app color, so it shows while the content loads.
        webView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_khaki));
        //禁用长按复制
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView never starts its default
                // text selection.
                return true;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        agreementApi=new EducationApi();
        String language= Locale.getDefault().getLanguage();
        // Only "zh" keeps Chinese; any other or empty language becomes "en". For example, "fr"
        // gives "en" and "zh" gives "zh".
        if(TextUtils.isEmpty(language)||!"zh".equals(language)){
            language="en";
        }else{
            language="zh";
        }
        // The loading indicator is hidden again on both the success and failure paths.
        showLoading();
        agreementApi.getProtocol(1, language,11,new RequestCallback<AgreementBean>(){
            @Override
            public void onSuccess(AgreementBean object) throws JSONException {
                showAgreement(object);
            }

            void showAgreement(AgreementBean bean){
                hideLoading();
                // A null response, null body or empty content loads nothing; the loading indicator
                // is still hidden first.
                if(bean!=null && bean.getBody()!=null){
                    AgreementBean.BodyBean bodyBean=bean.getBody();
                    if(!TextUtils.isEmpty(bodyBean.getContent())){
                        // The content field is treated as a URL and loaded, not rendered as HTML
                        // text.
                        webView.loadUrl(bodyBean.getContent());
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                hideLoading();
                // Hides the loading indicator before the base callback handles the error code.
                super.onFailed(errorCode);
            }
        });
    }

    @Override
    public int initTitleRes() {
        return R.string.message_agreement_title;
    }

    @Override
    protected void onDestroy() {
        // Null if the activity is destroyed before initData ran.
        if(agreementApi!=null){
            agreementApi.onDestroy();
        }
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // The WebView is detached from its parent before being stopped, cleared and destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Any throwable from destroy is only printed, so super.onDestroy below still runs.
            try {
                webView.destroy();
            }  catch (Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        super.onDestroy();
    }
}
