/*
 * Binds a LocationInfoActivity by creating a LocationInfoActivity_ViewBinding, which does the
 * lookups in its constructor and is returned as the Unbinder.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocationInfoActivity_ViewBinder implements ViewBinder<LocationInfoActivity> {
  @Override public Unbinder bind(Finder finder, LocationInfoActivity target, Object source) {
    return new LocationInfoActivity_ViewBinding<>(target, finder, source);
  }
}
