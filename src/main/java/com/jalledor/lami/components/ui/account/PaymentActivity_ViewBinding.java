/*
 * Fills PaymentActivity's four annotated view fields by looking each id up in the source through
 * the Finder and casting it to the field's type. The lookups are required, so a missing id makes
 * binding fail. unbind sets those fields and the stored target back to null.
 */
package com.jalledor.lami.components.ui.account;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class PaymentActivity_ViewBinding<T extends PaymentActivity> implements Unbinder {
  protected T target;

  public PaymentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.typesview = finder.findRequiredViewAsType(source, R.id.panel_types, "field 'typesview'", GridView.class);
    target.optionsview = finder.findRequiredViewAsType(source, R.id.panel_options, "field 'optionsview'", GridView.class);
    target.msgview = finder.findRequiredViewAsType(source, R.id.view_message, "field 'msgview'", TextView.class);
    target.paymentbtn = finder.findRequiredViewAsType(source, R.id.btn_payment, "field 'paymentbtn'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.typesview = null;
    target.optionsview = null;
    target.msgview = null;
    target.paymentbtn = null;

    this.target = null;
  }
}
