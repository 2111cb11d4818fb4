/*
 * Binds NewVipFragment's relativeLayout to the vip_relativeLayout view in source, the only view it
 * binds, and clears that field again in unbind.
 */
package de.blinkt.openvpn.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

public class NewVipFragment_ViewBinding implements Unbinder {
  public NewVipFragment target;

  @UiThread
  public NewVipFragment_ViewBinding(NewVipFragment target, View source) {
    this.target = target;

    // Throws if source has no view with this id or if that view is not a RelativeLayout.
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.vip_relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NewVipFragment target = this.target;
    // A second unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
  }
}
