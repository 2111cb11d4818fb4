/*
 * Hosts the activity tab's web page in AgentWeb, filling the fragment's root view. The URL is
 * WebUrls.activityUrl with the stored token appended. onViewCreated loads it and registers
 * NewVipFragment.AndroidInterface for the page. onVisibleLoad rebuilds the URL and reloads only
 * when it differs from the last one loaded. The web view's resume, pause and destroy follow the
 * fragment's lifecycle.
 */
package de.blinkt.openvpn.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.byteclub.rocket.R;
import com.just.agentweb.AgentWeb;

import unnamed.BaseFragment;
import unnamed.PrefsStore;
import unnamed.WebUrls;

/** The activity tab: the app's activity page with the user's token, with the page bridge "android". */
public class ActivityFragment extends BaseFragment {

    public AgentWeb agentWeb;
    /**
     * The URL last sent to the web view; comparing against it stops the page from reloading every
     * time the tab becomes visible.
     */
    private String loadedUrl;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activity;
    }

    private static String pageUrl() {
        return WebUrls.activityUrl + PrefsStore.getString("token");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadedUrl = pageUrl();
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(loadedUrl);
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new NewVipFragment.AndroidInterface(agentWeb, getActivity()));
    }

    /** Loads the page again when the token changed since it was loaded (a login in between). */
    @Override
    public void onVisibleLoad(boolean isVisibleToUser) {
        super.onVisibleLoad(isVisibleToUser);
        if (isVisibleToUser && !pageUrl().equals(loadedUrl)) {
            loadedUrl = pageUrl();
            agentWeb.getUrlLoader().loadUrl(loadedUrl);
        }
    }

    @Override
    public void onResume() {
        // The web view is resumed and paused before the fragment's own calls. These methods assume
        // onViewCreated has run, since agentWeb is null until then.
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
