/*
 * Hooks the clear-history button to HistoryActivity.onClearHistoryClicked through a debounced
 * listener, and keeps the button so unbind can detach it.
 */
package com.jalledor.lami.components.ui.site;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class HistoryActivity_ViewBinding<T extends HistoryActivity> implements Unbinder {
  protected T target;

  private View clearHistoryView;

  public HistoryActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.btn_clear_history, "method 'onClearHistoryClicked'");
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearHistoryClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws; the listener and both references are dropped so the button no longer
    // leads back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;

    target = null;
  }
}
