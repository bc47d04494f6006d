/*
 * Wires AddStorePortalActivity's upload button. The constructor finds the required view by id,
 * casts it into the target's _btn_upload field and attaches a debounced listener that calls
 * onUploadStoreClicked. unbind undoes these steps in reverse and may run only once per binding.
 */
package com.jalledor.lami.components.ui.site;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class AddStorePortalActivity_ViewBinding<T extends AddStorePortalActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can still remove the click listener after the target's field has been
   * nulled.
   */
  private View uploadView;

  public AddStorePortalActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.aasp_btn_upload, "field '_btn_upload' and method 'onUploadStoreClicked'");
    target._btn_upload = finder.castView(view, R.id.aasp_btn_upload, "field '_btn_upload'", Button.class);
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadStoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._btn_upload = null;

    uploadView.setOnClickListener(null);
    uploadView = null;

    this.target = null;
  }
}
