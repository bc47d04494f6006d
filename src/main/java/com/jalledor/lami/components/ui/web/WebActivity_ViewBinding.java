/*
 * Connects the web screen's WebView, title text and button to fields of a WebActivity, looking
 * each up by id from the source. unbind sets the fields back to null and drops the target.
 */
package com.jalledor.lami.components.ui.web;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  /**
   * The lookups are required ones, each naming the field it fills, so the layout must contain all
   * three ids.
   */
  public WebActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.titleView = finder.findRequiredViewAsType(source, R.id.text_top_title, "field 'titleView'", TextView.class);
    target.btn = finder.findRequiredViewAsType(source, R.id.web_btn, "field 'btn'", Button.class);
  }

  @Override
  public void unbind() {
    // Checking a local copy makes a repeated unbind throw IllegalStateException instead of passing
    // silently.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.titleView = null;
    target.btn = null;

    this.target = null;
  }
}
