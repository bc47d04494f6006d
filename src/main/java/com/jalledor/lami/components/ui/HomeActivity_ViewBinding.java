/*
 * Looks up HomeActivity's tab views by id, stores them in its public fields and routes clicks on
 * the three tab buttons to its handlers. Each click is cast to Button for the handler.
 * findRequiredView and its variants throw if a view is missing or of the wrong type, so the layout
 * must contain every id used here. DebouncingOnClickListener ignores further clicks that follow
 * immediately, so a double tap runs a handler once. The clicked views are kept so unbind can
 * detach their listeners. unbind clears the activity fields and listeners, and a second call
 * throws.
 */
package com.jalledor.lami.components.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  /**
   * Views whose click listeners are set in the constructor, kept for unbind. The second tab button
   * has only a listener and no activity field.
   */
  private View view2131427512;

  private View view2131427514;

  private View view2131427513;

  public HomeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target._content = finder.findRequiredViewAsType(source, R.id.home_content, "field '_content'", FrameLayout.class);
    target._radios = finder.findRequiredViewAsType(source, R.id.home_tab_rgroup, "field '_radios'", RadioGroup.class);
    view = finder.findRequiredView(source, R.id.home_tab_btn_1, "field 'tabBtn1' and method 'tabBtn1Clicked'");
    target.tabBtn1 = finder.castView(view, R.id.home_tab_btn_1, "field 'tabBtn1'", RadioButton.class);
    view2131427512 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabBtn1Clicked(finder.<Button>castParam(v, "doClick", 0, "tabBtn1Clicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.home_tab_btn_4, "field 'tabBtn4' and method 'tabBtn4Clicked'");
    target.tabBtn4 = finder.castView(view, R.id.home_tab_btn_4, "field 'tabBtn4'", RadioButton.class);
    view2131427514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabBtn4Clicked(finder.<Button>castParam(v, "doClick", 0, "tabBtn4Clicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.home_tab_btn_2, "method 'tabBtn2Clicked'");
    view2131427513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabBtn2Clicked(finder.<Button>castParam(v, "doClick", 0, "tabBtn2Clicked", 0));
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._content = null;
    target._radios = null;
    target.tabBtn1 = null;
    target.tabBtn4 = null;

    view2131427512.setOnClickListener(null);
    view2131427512 = null;
    view2131427514.setOnClickListener(null);
    view2131427514 = null;
    view2131427513.setOnClickListener(null);
    view2131427513 = null;

    this.target = null;
  }
}
