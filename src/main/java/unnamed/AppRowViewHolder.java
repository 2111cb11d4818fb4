/*
 * Wraps one inflated row from either of two layouts and exposes its name, icon and checkbox views,
 * plus the row itself, for the adapter to fill. The factory methods choose the layout, and the
 * constructor looks up the same three ids in both, so an id missing from a layout leaves that
 * field null.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.byteclub.rocket.R;

/** A row of AppListAdapter: the settings row (position 0) or an app row. */
public class AppRowViewHolder extends RecyclerView.ViewHolder {
    private final TextView name;
    private final ImageView icon;
    private final CompoundButton checkBox;
    /**
     * Set by the caller to the app this row currently shows.
     */
    private ApplicationInfo appInfo;

    private AppRowViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.app_name);
        icon = view.findViewById(R.id.app_icon);
        checkBox = view.findViewById(R.id.app_selected);
    }

    public static AppRowViewHolder createDefaultRow(LayoutInflater inflater, ViewGroup parent) {
        // Inflated for the parent without attaching it, because RecyclerView adds the view itself.
        return new AppRowViewHolder(inflater.inflate(R.layout.listitem_app_default, parent, false));
    }

    public static AppRowViewHolder createAppRow(LayoutInflater inflater, ViewGroup parent) {
        return new AppRowViewHolder(inflater.inflate(R.layout.listitem_app, parent, false));
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public TextView getName() {
        return name;
    }

    public ImageView getIcon() {
        return icon;
    }

    public CompoundButton getCheckBox() {
        return checkBox;
    }

    public View getRowView() {
        return itemView;
    }
}
