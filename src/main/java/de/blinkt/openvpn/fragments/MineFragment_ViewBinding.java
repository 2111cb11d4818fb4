/*
 * Connects MineFragment's views to its fields and to its click handling, in ButterKnife style. The
 * constructor runs on the UI thread and looks up each required view in source. It stores ten of
 * those views on target's fields and gives ten clickable views a debounced listener that passes
 * the clicked view to target.onClickMenu, so that method has to tell the views apart by id. Each
 * clickable view is also kept in a field here so that unbind can detach its listener, and unbind
 * works only once per binding.
 */
package de.blinkt.openvpn.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.byteclub.rocket.R;

import de.blinkt.openvpn.views.UserCenterItemView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is also how unbind detects that the
   * bindings were already cleared.
   */
  public MineFragment target;

  /**
   * Each view field below holds one click target only so that unbind can remove its listener
   * later; all are set in the constructor and nulled in unbind.
   */
  public View viewBuyNow;

  public View viewMenuJhm;

  public View viewConnectManger;

  public View viewPackageManger;

  public View viewMenu2;

  public View viewMenuContact;

  public View viewMenuAbout;

  public View viewUserCenter;

  public View viewMenuSet;

  public View viewMenuHelp;

  /**
   * Must run on the main thread with the fragment's inflated root as source. Any id below that is
   * missing from source makes the required lookup throw, with the field or method named in the
   * message, so the layout and these ids must stay in step.
   */
  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Field names and ids do not always match: vipContainer comes from time_view and mTimeView
    // from vip_t, so go by the id when editing the layout.
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'mTipTv'", TextView.class);
    target.vipContainer = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'vipContainer'", LinearLayout.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.vip_t, "field 'mTimeView'", TextView.class);
    target.mVipDate = Utils.findRequiredViewAsType(source, R.id.vip_date,"field 'mVipDate'", TextView.class);
    target.svipContainer = Utils.findRequiredViewAsType(source, R.id.time_view_svip, "field 'svipContainer'",LinearLayout.class);
    target.mTimeViewSvip = Utils.findRequiredViewAsType(source, R.id.svip_t, "field 'mTimeViewSvip'",TextView.class);
    target.mVipDateSvip = Utils.findRequiredViewAsType(source, R.id.svip_date, "field 'mVipDateSvip'", TextView.class);
    target.mUserPhone = Utils.findRequiredViewAsType(source, R.id.user_phone,"field 'mUserPhone'", TextView.class);
    // One lookup serves both the field and the click binding, and castView then checks that the
    // view has the expected type, here TextView.
    view = Utils.findRequiredView(source, R.id.buy_now,"field 'tvBuyNow' and method 'onClickMenu'");
    target.tvBuyNow = Utils.castView(view, R.id.buy_now, "field 'tvBuyNow'",TextView.class);
    viewBuyNow = view;
    // The debouncing listener ignores further clicks until the main thread has run once more, so a
    // fast double tap on any bound view reaches onClickMenu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_jhm, "field 'mJhmView' and method 'onClickMenu'");
    target.mJhmView = Utils.castView(view, R.id.menu_jhm, "field 'mJhmView'",UserCenterItemView.class);
    viewMenuJhm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    // From here on the views are click targets only and target gets no field for them, so
    // onClickMenu receives them only as the clicked View.
    view = Utils.findRequiredView(source, R.id.iv_connect_manger, "method 'onClickMenu'");
    viewConnectManger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_package_manger, "method 'onClickMenu'");
    viewPackageManger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_2, "method 'onClickMenu'");
    viewMenu2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_contact, "method 'onClickMenu'");
    viewMenuContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about, "method 'onClickMenu'");
    viewMenuAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_center, "method 'onClickMenu'");
    viewUserCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_set, "method 'onClickMenu'");
    viewMenuSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_help, "method 'onClickMenu'");
    viewMenuHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
  }

  /**
   * Reverses the constructor: the fragment's fields are nulled first, then each listener is
   * removed and each local reference dropped.
   */
  @Override
  public void unbind() {
    MineFragment target = this.target;
    // A second unbind on the same binding throws here, before anything has been touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTipTv = null;
    target.vipContainer = null;
    target.mTimeView = null;
    target.mVipDate = null;
    target.svipContainer = null;
    target.mTimeViewSvip = null;
    target.mVipDateSvip = null;
    target.mUserPhone = null;
    target.tvBuyNow = null;
    target.mJhmView = null;

    // The listener is removed as well as the reference dropped, so a view that outlives this
    // binding cannot call back into the fragment.
    viewBuyNow.setOnClickListener(null);
    viewBuyNow = null;
    viewMenuJhm.setOnClickListener(null);
    viewMenuJhm = null;
    viewConnectManger.setOnClickListener(null);
    viewConnectManger = null;
    viewPackageManger.setOnClickListener(null);
    viewPackageManger = null;
    viewMenu2.setOnClickListener(null);
    viewMenu2 = null;
    viewMenuContact.setOnClickListener(null);
    viewMenuContact = null;
    viewMenuAbout.setOnClickListener(null);
    viewMenuAbout = null;
    viewUserCenter.setOnClickListener(null);
    viewUserCenter = null;
    viewMenuSet.setOnClickListener(null);
    viewMenuSet = null;
    viewMenuHelp.setOnClickListener(null);
    viewMenuHelp = null;
  }
}
