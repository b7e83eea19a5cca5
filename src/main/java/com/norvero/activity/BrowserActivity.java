/*
 * Shows a fixed help page in a WebView with JavaScript enabled. Intent extra type 1 loads
 * wechat_notice.html under Config.getHostUrl(); any other value, including a missing extra, loads
 * question.html. A progress bar follows page loading and hides when it reaches 100.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvero.config.Config;

/**
 * 网页：type 0 常见问题，type 1 购买微信须知。
 */
public class BrowserActivity extends BaseActivity {
    ProgressBar progressBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // A missing extra gives 0, the common-questions page.
        int type = getIntent().getIntExtra("type", 0);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled on the WebView before either page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页内链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Shown below 100 and gone at 100, so a later link load shows it again.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title text and the page path are chosen together by the same type.
        if (type == 1) {
            tvTitle.setText(R.string.browser_wechat_notice);
            webView.loadUrl(Config.getHostUrl() + "/html/wechat_notice.html");
        } else {
            tvTitle.setText(R.string.browser_common_question);
            webView.loadUrl(Config.getHostUrl() + "/html/question.html");
        }
    }

    public void back(View view) {
        finish();
    }
}
