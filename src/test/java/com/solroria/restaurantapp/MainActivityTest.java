/*
 * Robolectric tests that start MainActivity through the package's launcher intent and inspect,
 * through its shadow, the WebView it puts in the content view. The launch helper builds the
 * activity with an optional boolean extra and stores the activity and web view in fields that each
 * test then reads. Calling launch again replaces both. The tests cover loading the splash page,
 * the redirect script run when the splash finishes, the two skip extras, link routing, the
 * JavaScript bridge and handling of the back key.
 */
package com.solroria.restaurantapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SPLASH = "file:///android_asset/splash/index.html";

    private MainActivity activity;
    private WebView webView;

    // Starts the app as the launcher does, with an optional boolean extra.
    private ShadowWebView launch(final String extra) {
        final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Checks that the launcher intent resolves to MainActivity, so a change to the manifest's
        // launcher entry fails here before any behaviour is tested.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        this.activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Assumes the WebView is the first child of the content frame, so wrapping it in a layout
        // would make this cast fail.
        this.webView = (WebView) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(this.webView);
    }

    @Test
    public void launchShowsTheSplashPageFromTheAssets() throws Exception {
        final ShadowWebView shadow = launch(null);
        assertTrue(this.webView.getSettings().getJavaScriptEnabled());
        assertTrue(this.webView.getSettings().getDomStorageEnabled());
        assertNotNull(shadow.getJavascriptInterface("SolroriaMobileApp"));
        assertEquals(SPLASH, shadow.getLastLoadedUrl());
        // Opening the asset throws if splash/index.html is not packaged, so the test also proves
        // the loaded URL points at a real file.
        this.activity.getAssets().open("splash/index.html").close();
    }

    @Test
    public void splashFinishingSchedulesTheRedirect() {
        ShadowWebView shadow = launch(null);
        shadow.getWebViewClient().onPageFinished(this.webView, SPLASH);
        assertEquals("setTimeout(function() { location.href = SolroriaMobileApp.initialURL(); }, 1500);",
                shadow.getLastEvaluatedJavascript());
        // A fresh launch gives a new shadow, so the script recorded above cannot leak into the
        // null check for the initial URL.
        shadow = launch(null);
        shadow.getWebViewClient().onPageFinished(this.webView, Config.INITIAL_URL);
        assertNull(shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void skipSplashLoadsTheInitialUrl() {
        assertEquals(Config.INITIAL_URL, launch(MainActivity.EXTRA_SKIP_SPLASH).getLastLoadedUrl());
    }

    @Test
    public void skipSplashTimeoutKeepsTheSplash() {
        final ShadowWebView shadow = launch(MainActivity.EXTRA_SKIP_SPLASH_TIMEOUT);
        assertEquals(SPLASH, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(this.webView, SPLASH);
        assertNull(shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void ownHostStaysOtherLinksOpenElsewhere() {
        final WebViewClient client = launch(null).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(this.webView, "https://sample-restaurant.example/menu"));
        assertNull(shadowOf(this.activity).getNextStartedActivity());
        // The www subdomain is treated as a different host, so only the exact host stays inside
        // the WebView, as do no mail or phone links.
        for (final String url : new String[] {"https://other.example/", "https://www.sample-restaurant.example/",
                "mailto:a@b.example", "tel:123"}) {
            assertTrue(client.shouldOverrideUrlLoading(this.webView, url));
            final Intent started = shadowOf(this.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // With no app able to open a link, the tap is dropped instead of crashing.
        shadowOf(this.activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(this.webView, "tel:123"));
    }

    @Test
    public void bridgeAnswersThePages() throws Exception {
        final Object bridge = launch(null).getJavascriptInterface("SolroriaMobileApp");
        // The bridge methods are looked up by name through reflection, the same names the page
        // script calls, so renaming them breaks this test and the redirect.
        assertEquals(true, bridge.getClass().getMethod("isMobileApp").invoke(bridge));
        assertEquals(Config.INITIAL_URL, bridge.getClass().getMethod("initialURL").invoke(bridge));
    }

    @Test
    public void backWalksHistoryThenFinishes() {
        final ShadowWebView shadow = launch(null);
        // Faked history makes the first back press call goBack once instead of finishing the
        // activity.
        shadow.setCanGoBack(true);
        final KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(this.activity.isFinishing());
        shadow.setCanGoBack(false);
        // A full down and up pair is sent because default back handling finishes the activity on
        // key up, once the WebView has no history left.
        this.activity.dispatchKeyEvent(down);
        this.activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        assertTrue(this.activity.isFinishing());
    }
}
