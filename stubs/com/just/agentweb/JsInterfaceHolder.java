// Stands in for the AgentWeb library's JsInterfaceHolder (com.just.agentweb is not served by Maven).
package com.just.agentweb;

import android.webkit.WebView;

public final class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /**
     * Makes the object's @JavascriptInterface methods callable from the page as window.{@code name}
     * (replacing an object given earlier under that name) from the next page load on.
     */
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
