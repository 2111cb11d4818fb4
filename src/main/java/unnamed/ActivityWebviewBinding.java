/*
 * Inflates the web page screen's layout and looks up its views once: the web container, plus the
 * title bar's back, title and right-menu text views. inflate builds the binding without a parent,
 * so the caller must attach getRoot() itself, e.g. as the activity's content.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byteclub.rocket.R;

/** View binding of layout activity_webview, written like the generated ones. */
public final class ActivityWebviewBinding {
    private final LinearLayout rootView;
    public final FrameLayout webContainer;
    public final TitleBarBinding titleBar;

    private ActivityWebviewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        webContainer = rootView.findViewById(R.id.web_container);
        // The title bar is found by its include id and wrapped in its own binding.
        titleBar = new TitleBarBinding(rootView.findViewById(R.id.title_bar));
    }

    public static ActivityWebviewBinding inflate(LayoutInflater inflater) {
        // The layout root must be a LinearLayout, or the cast fails; with a null parent, inflate
        // ignores the root's layout attributes, and the root's size comes from wherever it is
        // later added.
        return new ActivityWebviewBinding((LinearLayout) inflater.inflate(R.layout.activity_webview, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binding of the included include_web_title_bar. */
    public static final class TitleBarBinding {
        public final TextView back;
        public final TextView title;
        public final TextView rightMenu;

        /**
         * The lookups search only inside the include's root, so ids reused elsewhere in the layout
         * do not clash.
         */
        TitleBarBinding(View rootView) {
            back = rootView.findViewById(R.id.back);
            title = rootView.findViewById(R.id.title);
            rightMenu = rootView.findViewById(R.id.right_menu);
        }
    }
}
