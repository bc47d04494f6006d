/*
 * Binds RegisterActivity's verify-code button by id when constructed, and on unbind clears that
 * field and its own reference to the target.
 */
package com.jalledor.lami.components.ui.account;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  public RegisterActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.btn_verify_code = finder.findRequiredViewAsType(source, R.id.btn_verify_code, "field 'btn_verify_code'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets the target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_verify_code = null;

    this.target = null;
  }
}
