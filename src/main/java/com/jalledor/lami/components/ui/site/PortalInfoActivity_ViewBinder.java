/*
 * Binds a PortalInfoActivity by creating a PortalInfoActivity_ViewBinding for it and returns that
 * binding as the Unbinder.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PortalInfoActivity_ViewBinder implements ViewBinder<PortalInfoActivity> {
  @Override public Unbinder bind(Finder finder, PortalInfoActivity target, Object source) {
    return new PortalInfoActivity_ViewBinding<>(target, finder, source);
  }
}
