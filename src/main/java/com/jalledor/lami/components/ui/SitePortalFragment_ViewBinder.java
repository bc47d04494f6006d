/*
 * Factory through which ButterKnife creates a SitePortalFragment_ViewBinding that wires the
 * fragment's single click handler onto source.
 */
package com.jalledor.lami.components.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SitePortalFragment_ViewBinder implements ViewBinder<SitePortalFragment> {
  @Override public Unbinder bind(Finder finder, SitePortalFragment target, Object source) {
    return new SitePortalFragment_ViewBinding<>(target, finder, source);
  }
}
