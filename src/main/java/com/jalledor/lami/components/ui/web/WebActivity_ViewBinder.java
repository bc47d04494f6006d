/*
 * Gives ButterKnife a way to bind a WebActivity by creating its WebActivity_ViewBinding. The
 * Unbinder it returns is what later clears those fields.
 */
package com.jalledor.lami.components.ui.web;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebActivity_ViewBinder implements ViewBinder<WebActivity> {
  @Override public Unbinder bind(Finder finder, WebActivity target, Object source) {
    return new WebActivity_ViewBinding<>(target, finder, source);
  }
}
