/*
 * Shows the user agreement page from the configured host in a WebView with JavaScript, zoom, file
 * access, DOM storage and database storage enabled. A WebChromeClient mirrors the page's loading
 * progress in a progress bar. That client is a field initializer, so it already exists when
 * onCreate calls initLayout and attaches it.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norvero.config.Config;

public class UserAgreementActivity extends BaseActivity {
    ProgressBar progressBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initLayout();
    }

    private void initLayout() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webView);
        
        WebSettings webSettings = webView.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        //设置显示缩放按钮
        webSettings.setDisplayZoomControls(true);
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setWebChromeClient(webChromeClient);

        // The page path is appended directly to the value returned by Config.getHostUrl().
        webView.loadUrl(Config.getHostUrl() + "/html/agreement.html");
    }

    WebChromeClient webChromeClient = new WebChromeClient(){
        //通过进度更新进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setMax(100);
            // While loading, progress under 10 is shown as 10 so the bar is visibly started. For
            // example, 3 shows as 10 and 45 shows as 45. At 100 the bar is filled and then hidden.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                if(newProgress<10){
                    progressBar.setProgress(10);
                }else{
                    progressBar.setProgress(newProgress);
                }
            } else {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 关闭当前页
     */
    public void back(View view){
        finish();
    }
}
