/*
 * ButterKnife binder that hands each StoreInfoEditActivity to a new
 * StoreInfoEditActivity_ViewBinding built from the given finder and source.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StoreInfoEditActivity_ViewBinder implements ViewBinder<StoreInfoEditActivity> {
  @Override
  public Unbinder bind(Finder finder, StoreInfoEditActivity target, Object source) {
    return new StoreInfoEditActivity_ViewBinding<>(target, finder, source);
  }
}
