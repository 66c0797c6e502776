/*
 * Shows the web app full-screen in one WebView, loading either a local splash page or the
 * configured start URL depending on an intent extra. Once the splash page finishes loading, page
 * JavaScript waits 1.5 seconds and then goes to the start URL, which it reads back through the
 * bridge object; the config flag or an extra turns this delay off. Links to other hosts leave the
 * WebView for an external app, and the back key walks WebView history before leaving.
 */
package com.solroria.restaurantapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_SKIP_SPLASH = "SKIP_SPLASH";
    public static final String EXTRA_SKIP_SPLASH_TIMEOUT = "SKIP_SPLASH_TIMEOUT";

    private static final String SPLASH_SCREEN_URL = "file:///android_asset/splash/index.html";

    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote inspection of page content is switched on only for debug builds on API 19 or
        // later, where this call exists.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Must come before setContentView, which is why the WebView is attached only after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setSupportActionBar(null);

        this.webView = new WebView(this);
        setContentView(this.webView);

        final String allowedHost = Uri.parse(Config.INITIAL_URL).getHost();

        // Either source is enough to turn the delay off; the extra defaults to false when absent.
        final boolean skipSplashTimeout = Config.SKIP_SPLASH_TIMEOUT ||
                getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH_TIMEOUT, false);

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                final Uri uri = Uri.parse(url);
                // Pages on the app's own host stay in the WebView; other links open externally
                if (uri.getHost() != null && uri.getHost().equals(allowedHost)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (final ActivityNotFoundException e) {
                    // No app opens this link, so the tap is dropped.
                }
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // With the timeout skipped, nothing here moves the splash page on to the start
                // URL.
                if (url.equals(SPLASH_SCREEN_URL) && !skipSplashTimeout) {
                    MainActivity.this.webView.evaluateJavascript(
                            "setTimeout(function() { location.href = SolroriaMobileApp.initialURL(); }, 1500);",
                            null);
                }
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                // Returning false leaves the alert to WebView's default dialog handling.
                return false;
            }
        });

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Registered before the first load so the page, including the splash script above, can
        // call it as SolroriaMobileApp.
        this.webView.addJavascriptInterface(new MobileAppInterface(), "SolroriaMobileApp");

        if (shouldSkipSplash()) {
            this.webView.loadUrl(Config.INITIAL_URL);
        } else {
            this.webView.loadUrl(SPLASH_SCREEN_URL);
        }
    }

    private boolean shouldSkipSplash() {
        return getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH, false);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // When there is no WebView history, the key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Its annotated methods are the only ones pages can call, and each returns a fixed value; the
     * two splash texts are always empty strings.
     */
    private class MobileAppInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean isMobileApp() {
            Log.d("MainActivity", "Page checks whether it's mobile app");
            return true;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String initialURL() {
            return Config.INITIAL_URL;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String splashTitle() {
            return "";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String splashSubtitle() {
            return "";
        }
    }

}
