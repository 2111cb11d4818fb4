// Stands in for the AgentWeb library (com.just.agentweb), which no Maven repository serves: only the
// members the app calls, over android.webkit.WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public final class AgentWeb {
    private final WebCreator webCreator;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final WebLifeCycle webLifeCycle;
    private final JsAccessEntrace jsAccessEntrace = new JsAccessEntrace();
    private final UrlLoader urlLoader = new UrlLoader();

    private AgentWeb(WebCreator webCreator) {
        this.webCreator = webCreator;
        jsInterfaceHolder = new JsInterfaceHolder(webCreator.getWebView());
        webLifeCycle = new WebLifeCycle(webCreator.getWebView());
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Empties the WebView's cache and its back history, as the library does. */
    public AgentWeb clearWebCache() {
        webCreator.getWebView().clearCache(true);
        webCreator.getWebView().clearHistory();
        return this;
    }

    public final class JsAccessEntrace {
        /** Calls the page's global JavaScript function {@code method} with no arguments. */
        public void quickCallJs(String method) {
            webCreator.getWebView().evaluateJavascript(method + "()", null);
        }
    }

    public final class UrlLoader {
        public void loadUrl(String url) {
            webCreator.getWebView().loadUrl(url);
        }
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private WebViewClient webViewClient = new WebViewClient();
        private AgentWeb agentWeb;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** Shows a thin progress bar over the top of the page while it loads. */
        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /** Puts a new WebView (with the indicator when asked) into the parent. */
        public AgentBuilder createAgentWeb() {
            agentWeb = new AgentWeb(new WebCreator(activity, parent, layoutParams, indicator));
            return this;
        }

        /** Turns on JavaScript and DOM storage and keeps link navigation inside the WebView. */
        public AgentBuilder ready() {
            WebView webView = agentWeb.webCreator.getWebView();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.urlLoader.loadUrl(url);
            return agentWeb;
        }
    }
}
