/*
 * Generated ButterKnife-style binding that wires each view-holding field of a PortalInfoActivity
 * to a view looked up by resource id, and later releases those references. The constructor fills
 * every field from `source` through the Finder, and `unbind` sets the same fields back to null.
 * The generic `T` lets the binding also serve subclasses of the activity. A binding instance can
 * be unbound once.
 */
package com.jalledor.lami.components.ui.site;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class PortalInfoActivity_ViewBinding<T extends PortalInfoActivity> implements Unbinder {
  /**
   * Holds the bound activity until `unbind`; its being null is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Must run after the activity's layout exists, because every lookup below is "required":
   * ButterKnife's findRequiredViewAsType throws if the id is absent or the view is not of the
   * given class.
   */
  public PortalInfoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted string names the field only for the error message when the lookup fails.
    target.bc_area = finder.findRequiredViewAsType(source, R.id.bc_area, "field 'bc_area'", TextView.class);
    target.bc_address = finder.findRequiredViewAsType(source, R.id.bc_address, "field 'bc_address'", TextView.class);
    target.bc_rent_month = finder.findRequiredViewAsType(source, R.id.bc_rent_month, "field 'bc_rent_month'", TextView.class);
    target.bc_consumer = finder.findRequiredViewAsType(source, R.id.bc_consumer, "field 'bc_consumer'", TextView.class);
    target.bc_bhri = finder.findRequiredViewAsType(source, R.id.bc_bhri, "field 'bc_bhri'", TextView.class);
    target.bc_shops_volume = finder.findRequiredViewAsType(source, R.id.bc_shops_volume, "field 'bc_shops_volume'", TextView.class);
    target.bc_business_area = finder.findRequiredViewAsType(source, R.id.bc_business_area, "field 'bc_business_area'", TextView.class);
    target.bc_layout = finder.findRequiredViewAsType(source, R.id.bc_layout, "field 'bc_layout'", TextView.class);
    target.bc_maturity = finder.findRequiredViewAsType(source, R.id.bc_maturity, "field 'bc_maturity'", TextView.class);
    target.bc_has_supermarket = finder.findRequiredViewAsType(source, R.id.bc_has_supermarket, "field 'bc_has_supermarket'", TextView.class);
    target.bc_park = finder.findRequiredViewAsType(source, R.id.bc_park, "field 'bc_park'", TextView.class);
    target.bc_repast_number = finder.findRequiredViewAsType(source, R.id.bc_repast_number, "field 'bc_repast_number'", TextView.class);
    target.bc_shop_number = finder.findRequiredViewAsType(source, R.id.bc_shop_number, "field 'bc_shop_number'", TextView.class);
    target.bc_supermarket_name = finder.findRequiredViewAsType(source, R.id.bc_supermarket_name, "field 'bc_supermarket_name'", TextView.class);
    target.bc_park_number = finder.findRequiredViewAsType(source, R.id.bc_park_number, "field 'bc_park_number'", TextView.class);
    target.bc_recreation_number = finder.findRequiredViewAsType(source, R.id.bc_recreation_number, "field 'bc_recreation_number'", TextView.class);
    target.bc_has_cinema = finder.findRequiredViewAsType(source, R.id.bc_has_cinema, "field 'bc_has_cinema'", TextView.class);
    // The last two fields are Buttons rather than TextViews, so their lookups check against
    // Button.class.
    target.report = finder.findRequiredViewAsType(source, R.id.report, "field 'report'", Button.class);
    target.kepp = finder.findRequiredViewAsType(source, R.id.kepp, "field 'kepp'", Button.class);
  }

  /**
   * Nulls every field set in the constructor so the activity drops its view references; keep both
   * lists in step when adding a view.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds `this.target` already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bc_area = null;
    target.bc_address = null;
    target.bc_rent_month = null;
    target.bc_consumer = null;
    target.bc_bhri = null;
    target.bc_shops_volume = null;
    target.bc_business_area = null;
    target.bc_layout = null;
    target.bc_maturity = null;
    target.bc_has_supermarket = null;
    target.bc_park = null;
    target.bc_repast_number = null;
    target.bc_shop_number = null;
    target.bc_supermarket_name = null;
    target.bc_park_number = null;
    target.bc_recreation_number = null;
    target.bc_has_cinema = null;
    target.report = null;
    target.kepp = null;

    // Cleared last, after the fields, so the guard above trips on any later call.
    this.target = null;
  }
}
