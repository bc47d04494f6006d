/*
 * Butter Knife entry point that, given a finder and a source, returns a
 * StoreInfoActivity_ViewBinding, which looks up and assigns the activity's views.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StoreInfoActivity_ViewBinder implements ViewBinder<StoreInfoActivity> {
  @Override public Unbinder bind(Finder finder, StoreInfoActivity target, Object source) {
    return new StoreInfoActivity_ViewBinding<>(target, finder, source);
  }
}
