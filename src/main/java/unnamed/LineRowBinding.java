/*
 * Holds typed references to the views of the line_row layout, which puts a header block and an
 * item block in one root. inflate builds the root, and the constructor looks each view up by id
 * once. Callers then reach header or item views through the fields instead of calling findViewById
 * again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.byteclub.rocket.R;

/**
 * View binding of layout line_row (a section header and a line row in one layout).
 */
public final class LineRowBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout layoutItem;
    @NonNull
    public final LinearLayout layoutHeader;
    @NonNull
    public final TextView tvAreaName;
    @NonNull
    public final ImageView ivArrow;
    @NonNull
    public final ProgressBar pbFavourite;
    @NonNull
    public final TextView tvServerName;
    @NonNull
    public final TextView tvProvider;
    @NonNull
    public final TextView tvLatency;
    @NonNull
    public final ProgressBar pbLatency;
    @NonNull
    public final ImageView ivFavourite;

    private LineRowBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.layoutItem = rootView.findViewById(R.id.layout_item);
        this.layoutHeader = rootView.findViewById(R.id.layout_header);
        this.tvAreaName = rootView.findViewById(R.id.tv_area_name);
        this.ivArrow = rootView.findViewById(R.id.iv_arrow);
        this.pbFavourite = rootView.findViewById(R.id.pb_favourite);
        this.tvServerName = rootView.findViewById(R.id.tv_server_name);
        this.tvProvider = rootView.findViewById(R.id.tv_provider);
        this.tvLatency = rootView.findViewById(R.id.tv_latency);
        this.pbLatency = rootView.findViewById(R.id.pb_latency);
        this.ivFavourite = rootView.findViewById(R.id.iv_favourite);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LineRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is always inflated unattached so that the root itself, not the parent, comes
        // back. It is added to the parent afterwards only when asked, which requires parent to be
        // non-null.
        View root = inflater.inflate(R.layout.line_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires line_row's root element to be a LinearLayout.
        return new LineRowBinding((LinearLayout) root);
    }
}
