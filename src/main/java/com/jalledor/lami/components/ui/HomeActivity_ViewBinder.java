/*
 * Factory that ButterKnife uses to create a HomeActivity_ViewBinding for an activity and its view
 * source.
 */
package com.jalledor.lami.components.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HomeActivity_ViewBinder implements ViewBinder<HomeActivity> {
  @Override
  public Unbinder bind(final Finder finder, final HomeActivity target, final Object source) {
    return new HomeActivity_ViewBinding<>(target, finder, source);
  }
}
