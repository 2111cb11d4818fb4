// Stands in for the AgentWeb library's WebCreator (com.just.agentweb is not served by Maven): it
// builds the page view and gives its WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class WebCreator {
    private final WebView webView;

    /**
     * Adds to {@code parent} a frame holding a new WebView and, with {@code indicator}, a 3 dp
     * progress bar over its top that follows the page's load progress and hides at 100.
     */
    WebCreator(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams, boolean indicator) {
        webView = new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (indicator) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            int height = Math.round(3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    bar.setProgress(newProgress);
                    bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            });
        }
        parent.addView(frame, layoutParams);
    }

    public WebView getWebView() {
        return webView;
    }
}
