// Stands in for the AgentWeb library's WebViewClient (com.just.agentweb is not served by Maven): the
// client type the app subclasses; without an override, pages open inside the WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
