/*
 * Butter Knife binder whose bind method creates a PaymentActivity_ViewBinding for the activity and
 * returns it as the Unbinder.
 */
package com.jalledor.lami.components.ui.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PaymentActivity_ViewBinder implements ViewBinder<PaymentActivity> {
  @Override public Unbinder bind(Finder finder, PaymentActivity target, Object source) {
    return new PaymentActivity_ViewBinding<>(target, finder, source);
  }
}
