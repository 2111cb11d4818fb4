/*
 * Shared parent for the app's screens that fixes the setup and teardown order. attachBaseContext
 * wraps the context for the locale. onCreate then registers with the application, inflates
 * getLayoutId(), binds fields with ButterKnife, locks portrait, calls initView before initData,
 * and registers with ActivityStack and EventBus. onDestroy removes the activity from both and
 * unbinds. Subclasses supply the layout id and fill the two init hooks. The loading-dialog helpers
 * and the lifecycle-bound converter are available to them as well.
 */
package de.blinkt.openvpn.activities;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.gyf.immersionbar.ImmersionBar;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityStack;
import unnamed.DialogEvent;
import unnamed.LoadingDialog;
import unnamed.LocaleHelper;
import unnamed.NoticeDialog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so at most one dialog
     * exists per activity.
     */
    public LoadingDialog loadingDialog;
    public Context context;
    public Unbinder unbinder;

    public abstract int getLayoutId();

    @Override
    public void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the context before super sees it, so resources the activity loads use
        // the locale the helper chooses.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public <T> AutoDisposeConverter<T> bindToLifecycle() {
        // Streams converted with this are disposed when the activity reaches ON_DESTROY, so
        // callbacks do not reach a destroyed screen.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    public void dismissLoading() {
        LoadingDialog dialog = this.loadingDialog;
        // Only a dialog that is showing gets dismissed and released; a dialog that exists but is
        // hidden stays referenced and is reused by the next showLoading.
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public final void initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    public boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public void initData() {
    }

    public void initView() {
    }

    public void showLoading() {
        // Calling this repeatedly shows the same dialog once, because both creation and show are
        // guarded.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale after a configuration change, because the system may reset it on
        // rotation or a language change.
        LocaleHelper.update(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so this check comes
        // before super.onCreate and setContentView.
        if (isTelevision()) {
            requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        }
        super.onCreate(savedInstanceState);
        this.context = this;
        ICSOpenVPNApplication.attachActivity(this);
        // The layout must be inflated before ButterKnife.bind, which looks up views by id and
        // throws if a required one is absent.
        setContentView(getLayoutId());
        this.unbinder = ButterKnife.bind(this);
        initStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView runs before initData, so subclasses can fill data into views that initView has
        // already set up.
        initView();
        initData();
        ActivityStack.getInstance().add(this);
        // EventBus rejects a class with no @Subscribe method; showDialog below gives every
        // subclass one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        EventBus.getDefault().unregister(this);
        // unbinder is null only if onCreate never got as far as binding.
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(DialogEvent dialogEvent) {
        // Every live BaseActivity is subscribed, so each receives the event. Comparing this class
        // with the top activity of the first running task lets only the foreground screen show the
        // NoticeDialog.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String currentActivityName = tasks.get(0).topActivity.getClassName();
        if (getClass().getName().equals(currentActivityName)) {
            new NoticeDialog(this, dialogEvent.getMessage(), null).show();
        }
    }
}
