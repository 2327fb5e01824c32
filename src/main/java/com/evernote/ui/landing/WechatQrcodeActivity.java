package com.evernote.ui.landing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.wxapi.ApiProvider;
import com.obnevio.wxapi.WeChatSession;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatLoginHelper;

/**
 * Shows a WeChat QR code page in a WebView, for login or for binding, and acts as the
 * WeChatSession for a WechatLoginHelper. onCreate reads the page URL and the isFromLanding flag
 * from the intent. It picks the title and description texts from that flag and wires the toolbar,
 * the fail layout and the WebView clients before loading the page. The helper is given this
 * activity through setQrcodeActivity. registerWxCallback later starts a normal WeChat login with
 * this activity as the session provider.
 */
public class WechatQrcodeActivity extends BetterFragmentActivity implements WeChatSession{
    private String url;
    private WebView webView;
    private Toolbar toolbar;
    View qrcodeFailLayout;
    WechatLoginHelper wxApiHelper;

    /**
     * Static and package-visible, so other classes in this package can show or hide the fail
     * layout of a given activity.
     */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean flag) {
        activity.qrcodeFailLayout.setVisibility(flag? View.VISIBLE: View.GONE);
    }

    @RequiresApi(api = 21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode_activity);
        wxApiHelper = new WechatLoginHelper(null);
        wxApiHelper.setQrcodeActivity(this);
        url = getIntent().getStringExtra("url");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        qrcodeFailLayout = findViewById(R.id.qrcode_fail_layout);

        // isFromLanding defaults to true, so an intent without the extra gets the login texts;
        // false gives the bind texts.
        boolean fromLandingPage = getIntent().getBooleanExtra("isFromLanding", true);
        int tooltip = fromLandingPage ? R.string.wechat_scan_qrcode_to_login_title : R.string.wechat_scan_qrcode_to_bind_title;
        int content = fromLandingPage ? R.string.wechat_scan_qrcode_to_login : R.string.wechat_scan_qrcode_to_bind;
        StatusBarUtils.setupToolbar(this, toolbar, getString(tooltip), new FinishClickListener(this));

        TextView description = (TextView) findViewById(R.id.wechat_bind_qrcode_description);
        description.setText(content);

        qrcodeFailLayout.setOnClickListener(new WechatQrcodeClickListener(this));

        webView = (WebView) findViewById(R.id.wechat_qrcode_webview);
        // JavaScript is enabled, and the wide viewport with overview mode makes the page fit the
        // screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WechatQrcodeWebViewClient(this));
        webView.setWebChromeClient(new WechatQrcodeChromeClient(this));
        webView.loadUrl(url);

        WechatApiHolder.getApi();
    }

    /**
     * onResult delivers the access token data as a string; onFailed reports that no token was
     * obtained.
     */
    public interface WechatQrcodeCallback {
        void onResult(String accessTokenData);

        void onFailed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public void registerWxCallback() {
        // The anonymous provider returns this activity as the session, so the helper's login
        // handling works against this screen.
        wxApiHelper.handleLoginNormal(new ApiProvider() {
            @Override
            public WeChatSession getProvider() {
                return WechatQrcodeActivity.this;
            }
        } );
    }
}
