/*
 * Connects a BuyRecordsActivity to its layout: the constructor finds the title, the empty-state
 * view and the list and stores them in the activity. It also attaches a debounced click listener
 * that calls back() to the back view. unbind nulls those fields, removes the listener and throws
 * if it is called a second time.
 */
package de.blinkt.openvpn.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

public class BuyRecordsActivity_ViewBinding implements Unbinder {
    public BuyRecordsActivity target;
    public View backView;

    @UiThread
    public BuyRecordsActivity_ViewBinding(final BuyRecordsActivity target, View source) {
        this.target = target;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTitle'", TextView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.area_list, "field 'mListView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.back_view, "method 'back'");
        this.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back(v);
            }
        });
    }

    @Override
    public void unbind() {
        BuyRecordsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitle = null;
        target.mEmptyView = null;
        target.mListView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
