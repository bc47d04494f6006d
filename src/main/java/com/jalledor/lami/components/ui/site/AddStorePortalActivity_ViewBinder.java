/*
 * Lets ButterKnife bind AddStorePortalActivity: bind passes target, finder and source to a new
 * AddStorePortalActivity_ViewBinding and returns it as the Unbinder.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddStorePortalActivity_ViewBinder implements ViewBinder<AddStorePortalActivity> {
  @Override
  public Unbinder bind(Finder finder, AddStorePortalActivity target, Object source) {
    return new AddStorePortalActivity_ViewBinding<>(target, finder, source);
  }
}
