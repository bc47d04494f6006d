/*
 * Factory through which ButterKnife creates a SitePortal2Fragment_ViewBinding that wires the
 * fragment's click handlers onto views in source.
 */
package com.jalledor.lami.components.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SitePortal2Fragment_ViewBinder implements ViewBinder<SitePortal2Fragment> {
  @Override public Unbinder bind(Finder finder, SitePortal2Fragment target, Object source) {
    return new SitePortal2Fragment_ViewBinding<>(target, finder, source);
  }
}
