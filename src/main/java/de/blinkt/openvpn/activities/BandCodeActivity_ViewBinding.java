/*
 * Connects a BandCodeActivity to its inflated layout: the constructor looks up four views and
 * stores them in the activity's fields, then attaches debounced click listeners to three more
 * views that call the activity's back, submit and successBack methods. The clickable views are
 * kept in this object's own fields so that unbind can detach their listeners later. unbind clears
 * the activity's fields and the listeners and may run only once per instance.
 */
package de.blinkt.openvpn.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

public class BandCodeActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; unbind uses null here to detect a second call.
     */
    public BandCodeActivity target;
    /**
     * Kept only so unbind can remove the listener; the activity itself holds no field for this
     * view.
     */
    public View backView;
    public View submitView;
    public View successBackView;

    @UiThread
    public BandCodeActivity_ViewBinding(final BandCodeActivity target, View source) {
        this.target = target;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'mTitle'", TextView.class);
        target.mBandCode = Utils.findRequiredViewAsType(source, R.id.band_code, "field 'mBandCode'", EditText.class);
        target.mViewInput = Utils.findRequiredViewAsType(source, R.id.view_input, "field 'mViewInput'", LinearLayout.class);
        target.mViewSuccess = Utils.findRequiredViewAsType(source, R.id.view_success, "field 'mViewSuccess'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.back_view, "method 'back'");
        this.backView = view;
        // DebouncingOnClickListener drops further clicks that arrive until the first one has been
        // handled, so a double tap calls back only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back(v);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.submit, "method 'submit'");
        this.submitView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.success_back, "method 'successBack'");
        this.successBackView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.successBack(v);
            }
        });
    }

    @Override
    public void unbind() {
        BandCodeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means any later call hits the check above and throws instead of
        // dereferencing the already-cleared view fields.
        this.target = null;
        target.mTitle = null;
        target.mBandCode = null;
        target.mViewInput = null;
        target.mViewSuccess = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.submitView.setOnClickListener(null);
        this.submitView = null;
        this.successBackView.setOnClickListener(null);
        this.successBackView = null;
    }
}
