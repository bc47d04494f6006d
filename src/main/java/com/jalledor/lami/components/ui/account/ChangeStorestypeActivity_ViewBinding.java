/*
 * Binds ChangeStorestypeActivity's annotated fields and click methods. The constructor looks up
 * each view in the source through the Finder, stores it in the matching activity field, and
 * attaches a DebouncingOnClickListener. The three type buttons are routed to onUserTypeClicked and
 * btn_ok to onOKClicked. The clicked views are also kept here so that unbind can remove their
 * listeners after clearing the activity's fields.
 */
package com.jalledor.lami.components.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class ChangeStorestypeActivity_ViewBinding<T extends ChangeStorestypeActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields keep the views that received listeners, one per listener, so unbind can
   * detach each one.
   */
  private View view2131427479;

  private View view2131427480;

  private View view2131427481;

  private View view2131427485;

  public ChangeStorestypeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The required lookups throw an exception naming the field or method if the layout lacks the
    // id.
    target.showGridView = finder.findRequiredViewAsType(source, R.id.showGridView, "field 'showGridView'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.setUpShop, "field 'setUpShop' and method 'onUserTypeClicked'");
    target.setUpShop = finder.castView(view, R.id.setUpShop, "field 'setUpShop'", Button.class);
    view2131427479 = view;
    // Repeated clicks that arrive before the previous click has been handled are dropped, so a
    // fast double tap triggers the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTypeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.brandMerchant, "field 'brandMerchant' and method 'onUserTypeClicked'");
    target.brandMerchant = finder.castView(view, R.id.brandMerchant, "field 'brandMerchant'", Button.class);
    view2131427480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTypeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rentOut, "field 'rentOut' and method 'onUserTypeClicked'");
    target.rentOut = finder.castView(view, R.id.rentOut, "field 'rentOut'", Button.class);
    view2131427481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTypeClicked(p0);
      }
    });
    // btn_ok has no field in the activity, so only its listener is bound.
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onOKClicked'");
    view2131427485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because target was cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.showGridView = null;
    target.setUpShop = null;
    target.brandMerchant = null;
    target.rentOut = null;

    view2131427479.setOnClickListener(null);
    view2131427479 = null;
    view2131427480.setOnClickListener(null);
    view2131427480 = null;
    view2131427481.setOnClickListener(null);
    view2131427481 = null;
    view2131427485.setOnClickListener(null);
    view2131427485 = null;

    // target is cleared last so that the check at the top of unbind catches a repeat call.
    this.target = null;
  }
}
