/*
 * Connects a HistoryActivity to its view binding, returning the Unbinder that later releases the
 * clear-button listener.
 */
package com.jalledor.lami.components.ui.site;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HistoryActivity_ViewBinder implements ViewBinder<HistoryActivity> {
  @Override public Unbinder bind(Finder finder, HistoryActivity target, Object source) {
    return new HistoryActivity_ViewBinding<>(target, finder, source);
  }
}
