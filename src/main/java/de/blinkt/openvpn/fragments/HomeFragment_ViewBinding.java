/*
 * Binds HomeFragment's views by id when constructed and clears them in unbind. The go_line view
 * also gets a debounced click listener that forwards to goLine.
 */
package de.blinkt.openvpn.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  public View viewGoLine;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mConnectInfoRela = Utils.findRequiredViewAsType(source, R.id.connect_info, "field 'mConnectInfoRela'", RelativeLayout.class);
    target.mNetInfoRela = Utils.findRequiredViewAsType(source, R.id.net_info, "field 'mNetInfoRela'", RelativeLayout.class);
    // go_line is required, so a layout without it fails here; the view is kept in viewGoLine so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.go_line, "field 'containerGoLine' and method 'goLine'");
    target.containerGoLine = Utils.castView(view, R.id.go_line, "field 'containerGoLine'", RelativeLayout.class);
    viewGoLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goLine(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call before the fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectInfoRela = null;
    target.mNetInfoRela = null;
    target.containerGoLine = null;

    // Removing the listener drops the view's reference back to this binding and the fragment.
    viewGoLine.setOnClickListener(null);
    viewGoLine = null;
  }
}
