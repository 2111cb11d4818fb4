/*
 * Connects SearchServiceActivity's annotated fields and cancel-button click to the inflated views,
 * and clears them again on unbind.
 */
package de.blinkt.openvpn.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

public class SearchServiceActivity_ViewBinding implements Unbinder {
    public SearchServiceActivity target;
    public View cancelView;

    /**
     * Looks up the required list and search views by id and routes debounced clicks on the cancel
     * view to back.
     */
    @UiThread
    public SearchServiceActivity_ViewBinding(final SearchServiceActivity searchServiceActivity, View view) {
        this.target = searchServiceActivity;
        searchServiceActivity.mListView = Utils.findRequiredViewAsType(view, R.id.service_list, "field 'mListView'", RecyclerView.class);
        searchServiceActivity.mEditSearch = Utils.findRequiredViewAsType(view, R.id.et_keywords, "field 'mEditSearch'", EditText.class);
        View findRequiredView = Utils.findRequiredView(view, R.id.cancel, "method 'back'");
        this.cancelView = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                searchServiceActivity.back(view);
            }
        });
    }

    /**
     * Sets the target to null first, so a second call finds no target and throws instead of
     * clearing twice.
     */
    @Override
    public void unbind() {
        SearchServiceActivity searchServiceActivity = this.target;
        if (searchServiceActivity != null) {
            this.target = null;
            searchServiceActivity.mListView = null;
            searchServiceActivity.mEditSearch = null;
            // Clears the click listener so the cancel view no longer holds the activity.
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
