/*
 * Connects eight buttons in the fragment's layout to the fragment's click methods, and disconnects
 * them again on unbind. The constructor finds each button with findRequiredView, keeps it in its
 * own field, and attaches a listener that calls the matching method on target. unbind removes
 * every listener, nulls every field and finally clears target. This gives the object one
 * lifecycle: construct once, unbind once.
 */
package com.jalledor.lami.components.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

/**
 * Non-null from construction until unbind; unbind uses its null state to detect a second call.
 */
public class SitePortal2Fragment_ViewBinding<T extends SitePortal2Fragment> implements Unbinder {
  protected T target;

  private View view2131427708;

  private View view2131427709;

  private View view2131427710;

  private View view2131427714;

  private View view2131427715;

  private View view2131427711;

  private View view2131427712;

  private View view2131427713;

  public SitePortal2Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the layout lacks the id. The view is kept
    // so unbind can clear its listener without searching again.
    view = finder.findRequiredView(source, R.id.fsp_store, "method 'store'");
    view2131427708 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still
    // pending, so a double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.store();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_commercial_centre, "method 'commercialCentre'");
    view2131427709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commercialCentre();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_location, "method 'location'");
    view2131427710 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.location();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_favorite, "method 'onFavoriteCliecked'");
    view2131427714 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavoriteCliecked();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_history, "method 'onHistoryClicked'");
    view2131427715 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_add_store, "method 'addStore'");
    view2131427711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addStore();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_general_comparison, "method 'onGeneralComparisonClicked'");
    view2131427712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGeneralComparisonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fsp_competition, "method 'onCompetitionClicked'");
    view2131427713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompetitionClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind ends here with an exception instead of touching fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131427708.setOnClickListener(null);
    view2131427708 = null;
    view2131427709.setOnClickListener(null);
    view2131427709 = null;
    view2131427710.setOnClickListener(null);
    view2131427710 = null;
    view2131427714.setOnClickListener(null);
    view2131427714 = null;
    view2131427715.setOnClickListener(null);
    view2131427715 = null;
    view2131427711.setOnClickListener(null);
    view2131427711 = null;
    view2131427712.setOnClickListener(null);
    view2131427712 = null;
    view2131427713.setOnClickListener(null);
    view2131427713 = null;

    // Cleared last so that a failure partway through leaves target set.
    this.target = null;
  }
}
