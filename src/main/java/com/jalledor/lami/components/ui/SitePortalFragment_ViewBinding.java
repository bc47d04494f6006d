/*
 * Wires one required button to SitePortalFragment.onStoreComparisonPortal through a debouncing
 * click listener, and removes it on unbind. unbind may run only once: it clears the listener and
 * the field, then nulls target so a repeated call throws.
 */
package com.jalledor.lami.components.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class SitePortalFragment_ViewBinding<T extends SitePortalFragment> implements Unbinder {
  protected T target;

  private View view2131427702;

  public SitePortalFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.site_portal_store_comp, "method 'onStoreComparisonPortal'");
    view2131427702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoreComparisonPortal();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131427702.setOnClickListener(null);
    view2131427702 = null;

    this.target = null;
  }
}
