/*
 * Base for fragments: it inflates getLayoutId(), binds ButterKnife views, and registers with
 * EventBus only when a subclass declares @Subscribe methods. It also offers an AutoDispose
 * converter that ends streams at ON_DESTROY. Its lifecycle callbacks fan out to empty hooks that
 * subclasses override: onInit after each view creation, and onFragmentVisible, onVisibleLoad(true)
 * and onHiddenStateChanged(false) on every resume. Views are unbound in onDestroyView, and
 * EventBus is unregistered in onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;

    public abstract int getLayoutId();

    /**
     * Streams using this converter are disposed when the fragment itself is destroyed, not its
     * view, so they can outlive onDestroyView.
     */
    public <T> AutoDisposeConverter<T> bindToLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    // EventBus refuses a subscriber without @Subscribe methods
    private boolean hasSubscriberMethods() {
        // Walks from the concrete class up to this class, excluding it, because getDeclaredMethods
        // does not return inherited methods.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps the fragment from registering twice, which EventBus rejects
        // by throwing.
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding in onCreateView makes the bound views usable from onViewCreated and onInit
        // onward.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onInit runs on each view creation, so it runs again when the view is recreated after
        // onDestroyView.
        onInit();
    }

    // ViewPager2 resumes only the page on screen, so a resume is the page being shown
    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisible();
        onVisibleLoad(true);
        // Reports not hidden on each resume, because onHiddenChanged fires only on show and hide
        // changes.
        onHiddenStateChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onHiddenStateChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset keep a second onDestroyView from unbinding the same
        // Unbinder twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * false means back was not consumed; a subclass returns true to handle back itself.
     */
    public boolean handleBackPress() {
        return false;
    }

    public void onInit() {
    }

    public void onFragmentVisible() {
    }

    public void onVisibleLoad(boolean isVisibleToUser) {
    }

    public void onHiddenStateChanged(boolean hidden) {
    }
}
