/*
 * Butter Knife binder whose bind method creates a ChangeStorestypeActivity_ViewBinding for the
 * activity and returns it as the Unbinder.
 */
package com.jalledor.lami.components.ui.account;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeStorestypeActivity_ViewBinder implements ViewBinder<ChangeStorestypeActivity> {
  @Override public Unbinder bind(Finder finder, ChangeStorestypeActivity target, Object source) {
    return new ChangeStorestypeActivity_ViewBinding<>(target, finder, source);
  }
}
