/*
 * Full-screen web page host built on AgentWeb. It reads a "title" and a "url" extra from its
 * intent and finishes at once when the url is missing or empty. The WebViewClient diverts links
 * that contain the QQ host to customer service. A JavaScript object registered as "android" lets
 * the page show a top-right menu, which opens another instance of this activity, and send text to
 * the system share sheet. The back key and the title-bar back arrow step back through web history
 * first and finish only when none is left. Pause, resume and destroy are forwarded to AgentWeb's
 * WebLifeCycle.
 */
package de.blinkt.openvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.byteclub.rocket.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.JsInterfaceHolder;
import com.just.agentweb.WebCreator;
import com.just.agentweb.WebLifeCycle;
import com.just.agentweb.WebViewClient;

import de.blinkt.openvpn.fragments.NewVipFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActivityWebviewBinding;
import unnamed.UserManager;
import unnamed.WebUrls;

public final class BaseWebViewActivity extends BaseActivity {
    /**
     * Holds launch(), the single place that builds the intent this activity reads its extras from.
     */
    public static final Launcher launcher = new Launcher(null);
    /**
     * Assigned early in onCreate. Every read goes through a null check that throws through the
     * Kotlin helper, so code after the check always has a non-null binding.
     */
    public ActivityWebviewBinding binding;
    /**
     * Stays null when onCreate finishes early for a missing url; the lifecycle overrides and back
     * handling check for that.
     */
    public AgentWeb agentWeb;
    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            String url = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
            String qqHost = WebUrls.QIDIAN_QQ_HOST;
            Intrinsics.checkNotNullExpressionValue(qqHost, "QIDIAN_QQ_HOST");
            // Links to the QQ host are handled outside the WebView
            if (StringsKt.contains(url, qqHost, false)) {
                Context context = BaseWebViewActivity.this.context;
                Intrinsics.checkNotNullExpressionValue(context, "context");
                UserManager.contactCustomerService(context);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onBackPressed() {
        AgentWeb agentWeb = this.agentWeb;
        if (agentWeb != null) {
            final WebCreator creator = agentWeb.getWebCreator();
            if (creator != null) {
                WebView webView = creator.getWebView();
                if (webView != null && webView.canGoBack()) {
                    AgentWeb agentWeb2 = this.agentWeb;
                    if (agentWeb2 != null) {
                        WebCreator webCreator = agentWeb2.getWebCreator();
                        if (webCreator != null) {
                            WebView webView2 = webCreator.getWebView();
                            if (webView2 != null) {
                                webView2.goBack();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set getLayoutId()'s layout and run the base init hooks. The
        // setContentView below replaces that layout with the binding's root, and from then on the
        // views used are those of binding.
        super.onCreate(savedInstanceState);
        ActivityWebviewBinding inflated = ActivityWebviewBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        ActivityWebviewBinding parentBinding = null;
        if (inflated == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflated = null;
        }
        setContentView(inflated.getRoot());
        Intent titleIntent = getIntent();
        String title;
        // A missing intent or a missing title extra both give an empty title rather than null.
        if (titleIntent == null || (title = titleIntent.getStringExtra("title")) == null) {
            title = "";
        }
        ActivityWebviewBinding titleBinding = this.binding;
        if (titleBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            titleBinding = null;
        }
        titleBinding.titleBar.title.setText(title);
        ActivityWebviewBinding backBinding = this.binding;
        if (backBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            backBinding = null;
        }
        backBinding.titleBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                goBackOrFinish(BaseWebViewActivity.this, view);
            }
        });
        Intent intent = getIntent();
        String url = intent != null ? intent.getStringExtra("url") : null;
        // Returning before AgentWeb is built leaves agentWeb null, so onPause, onResume and
        // onDestroy skip the web lifecycle calls.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        AgentWeb.AgentBuilder with = AgentWeb.with(this);
        ActivityWebviewBinding containerBinding = this.binding;
        if (containerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            parentBinding = containerBinding;
        }
        // The WebView fills webContainer, shows AgentWeb's default progress indicator, and uses
        // the client above. go(url) starts loading immediately.
        AgentWeb agentWeb = with.setAgentWebParent(parentBinding.webContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator()
                .setWebViewClient(this.webViewClient).createAgentWeb().ready().go(url);
        this.agentWeb = agentWeb;
        if (agentWeb != null) {
            JsInterfaceHolder jsInterfaceHolder = agentWeb.getJsInterfaceHolder();
            if (jsInterfaceHolder != null) {
                // addJavaObject exposes this object to page scripts under the name "android". The
                // two callbacks below are how the page drives this activity's title bar and
                // sharing.
                jsInterfaceHolder.addJavaObject("android", new NewVipFragment.AndroidInterface(agentWeb, this, new NewVipFragment.OnJsEventCallback() {
                    @Override
                    public void onInitTopRightMenuEvent(final NewVipFragment.TopRightMenu menu) {
                        // A null menu leaves the right-hand title-bar item hidden. Otherwise the
                        // item is shown with the page's title and colour. Color.parseColor throws
                        // IllegalArgumentException when the colour string is not a format it
                        // accepts, such as "#RRGGBB".
                        if (menu != null) {
                            ActivityWebviewBinding listenerBinding = null;
                            ActivityWebviewBinding visibilityBinding = BaseWebViewActivity.this.binding;
                            if (visibilityBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                visibilityBinding = null;
                            }
                            visibilityBinding.titleBar.rightMenu.setVisibility(View.VISIBLE);
                            ActivityWebviewBinding textBinding = BaseWebViewActivity.this.binding;
                            if (textBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                textBinding = null;
                            }
                            textBinding.titleBar.rightMenu.setText(menu.getTitle());
                            ActivityWebviewBinding colorBinding = BaseWebViewActivity.this.binding;
                            if (colorBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                colorBinding = null;
                            }
                            colorBinding.titleBar.rightMenu.setTextColor(Color.parseColor(menu.getColor()));
                            ActivityWebviewBinding currentBinding = BaseWebViewActivity.this.binding;
                            if (currentBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                            } else {
                                listenerBinding = currentBinding;
                            }
                            // Each click opens a new BaseWebViewActivity on top of this one, using
                            // the menu's title and url, rather than loading the url in the current
                            // page.
                            listenerBinding.titleBar.rightMenu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    Launcher launcher2 = launcher;
                                    BaseWebViewActivity baseWebViewActivity = BaseWebViewActivity.this;
                                    String title = menu.getTitle();
                                    Intrinsics.checkNotNullExpressionValue(title, "getTitle(...)");
                                    String url2 = menu.getUrl();
                                    Intrinsics.checkNotNullExpressionValue(url2, "getUrl(...)");
                                    launcher2.launch(baseWebViewActivity, title, url2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onShareContent(String shareContent) {
                        // A null share string is ignored, so the page cannot open an empty share
                        // sheet.
                        if (shareContent != null) {
                            BaseWebViewActivity context = BaseWebViewActivity.this;
                            context.shareContent(context, shareContent);
                        }
                    }
                }));
            }
        }
    }

    @Override
    public void onDestroy() {
        WebLifeCycle webLifeCycle;
        AgentWeb agentWeb = this.agentWeb;
        // AgentWeb is told to destroy its web view before the base class unregisters and unbinds.
        if (agentWeb != null && (webLifeCycle = agentWeb.getWebLifeCycle()) != null) {
            webLifeCycle.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        WebLifeCycle webLifeCycle;
        AgentWeb agentWeb = this.agentWeb;
        if (agentWeb != null && (webLifeCycle = agentWeb.getWebLifeCycle()) != null) {
            webLifeCycle.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        WebLifeCycle webLifeCycle;
        AgentWeb agentWeb = this.agentWeb;
        if (agentWeb != null && (webLifeCycle = agentWeb.getWebLifeCycle()) != null) {
            webLifeCycle.onResume();
        }
        super.onResume();
    }

    /**
     * The text is wrapped in a chooser intent. When resolveActivity finds no app that can handle
     * it, a short toast is shown instead, which avoids an ActivityNotFoundException from
     * startActivity.
     */
    public final void shareContent(Context context, String content) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(content, "content");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        Intent prevCurrentIntent = Intent.createChooser(shareIntent, "分享到");
        if (prevCurrentIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(prevCurrentIntent);
        } else {
            Toast.makeText(context, "没有可分享的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Behaves like onBackPressed but calls finish() instead of the default back handling. The
     * click listener on the title-bar back arrow calls it.
     */
    public static final void goBackOrFinish(BaseWebViewActivity activity, View view) {
        AgentWeb agentWeb = activity.agentWeb;
        if (agentWeb != null) {
            final WebCreator creator = agentWeb.getWebCreator();
            if (creator != null) {
                WebView webView = creator.getWebView();
                if (webView != null && webView.canGoBack()) {
                    AgentWeb agentWeb2 = activity.agentWeb;
                    if (agentWeb2 != null) {
                        WebCreator webCreator = agentWeb2.getWebCreator();
                        if (webCreator != null) {
                            WebView webView2 = webCreator.getWebView();
                            if (webView2 != null) {
                                webView2.goBack();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
        }
        activity.finish();
    }

    public static final void start(Context context, String title, String url) {
        // Convenience entry that delegates to launcher.launch with the same arguments.
        launcher.launch(context, title, url);
    }

    public static final class Launcher {
        /**
         * The marker argument is ignored; this only delegates to the no-argument constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context, String title, String url) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(url, "url");
            // The extra keys "title" and "url" must match the ones onCreate reads. A blank url
            // makes the new activity finish straight away.
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }

        public Launcher() {
        }
    }
}
