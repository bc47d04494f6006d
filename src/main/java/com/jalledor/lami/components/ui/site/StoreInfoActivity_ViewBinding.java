/*
 * Connects StoreInfoActivity's public view fields to its layout. The constructor looks up each
 * view by id in the source through the Butter Knife finder and assigns it straight to the matching
 * field, so those fields must stay reachable from this package. unbind() sets every one of those
 * fields back to null and then drops its own target reference, so the pair is used once:
 * construct, then unbind at most once.
 */
package com.jalledor.lami.components.ui.site;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

/**
 * The type parameter lets a subclass of StoreInfoActivity be bound through the same class, since
 * only the inherited fields are touched.
 */
public class StoreInfoActivity_ViewBinding<T extends StoreInfoActivity> implements Unbinder {
  /**
   * Held so unbind() can clear the same fields. It is null after unbinding, which marks the
   * binding as spent.
   */
  protected T target;

  /**
   * The source is whatever the finder searches for views, and the target receives them.
   */
  public StoreInfoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup names the field in its description text, so a missing view or a view of another
    // type fails with a message that points at that field. The lookups run in field order, and the
    // first failure stops the rest.
    target.pu_area = finder.findRequiredViewAsType(source, R.id.pu_area, "field 'pu_area'", TextView.class);
    target.pu_deadline = finder.findRequiredViewAsType(source, R.id.pu_deadline, "field 'pu_deadline'", TextView.class);
    target.pu_approve = finder.findRequiredViewAsType(source, R.id.pu_approve, "field 'pu_approve'", TextView.class);
    target.pu_rent_month = finder.findRequiredViewAsType(source, R.id.pu_rent_month, "field 'pu_rent_month'", TextView.class);
    target.pu_transfer_fee = finder.findRequiredViewAsType(source, R.id.pu_transfer_fee, "field 'pu_transfer_fee'", TextView.class);
    target.pu_unit_rent = finder.findRequiredViewAsType(source, R.id.pu_unit_rent, "field 'pu_unit_rent'", TextView.class);
    target.pu_state = finder.findRequiredViewAsType(source, R.id.pu_state, "field 'pu_state'", TextView.class);
    target.pu_lease_type = finder.findRequiredViewAsType(source, R.id.pu_lease_type, "field 'pu_lease_type'", TextView.class);
    target.pu_lessor = finder.findRequiredViewAsType(source, R.id.pu_lessor, "field 'pu_lessor'", TextView.class);
    target.pu_payment = finder.findRequiredViewAsType(source, R.id.pu_payment, "field 'pu_payment'", TextView.class);
    target.pu_industry = finder.findRequiredViewAsType(source, R.id.pu_industry, "field 'pu_industry'", TextView.class);
    target.pu_business_district = finder.findRequiredViewAsType(source, R.id.pu_business_district, "field 'pu_business_district'", TextView.class);
    target.pu_address = finder.findRequiredViewAsType(source, R.id.pu_address, "field 'pu_address'", TextView.class);
    target.pu_length = finder.findRequiredViewAsType(source, R.id.pu_length, "field 'pu_length'", TextView.class);
    target.pu_width = finder.findRequiredViewAsType(source, R.id.pu_width, "field 'pu_width'", TextView.class);
    target.pu_visible_width = finder.findRequiredViewAsType(source, R.id.pu_visible_width, "field 'pu_visible_width'", TextView.class);
    target.pu_shangshui = finder.findRequiredViewAsType(source, R.id.pu_shangshui, "field 'pu_shangshui'", TextView.class);
    target.pu_xiashui = finder.findRequiredViewAsType(source, R.id.pu_xiashui, "field 'pu_xiashui'", TextView.class);
    target.pu_normal_electric = finder.findRequiredViewAsType(source, R.id.pu_normal_electric, "field 'pu_normal_electric'", TextView.class);
    target.pu_flue = finder.findRequiredViewAsType(source, R.id.pu_flue, "field 'pu_flue'", TextView.class);
    target.pu_pipe = finder.findRequiredViewAsType(source, R.id.pu_pipe, "field 'pu_pipe'", TextView.class);
    target.pu_canned_gas = finder.findRequiredViewAsType(source, R.id.pu_canned_gas, "field 'pu_canned_gas'", TextView.class);
    target.pu_parking_space = finder.findRequiredViewAsType(source, R.id.pu_parking_space, "field 'pu_parking_space'", TextView.class);
    target.pu_blowOff_line = finder.findRequiredViewAsType(source, R.id.pu_blowOff_line, "field 'pu_blowOff_line'", TextView.class);
    target.pu_outside = finder.findRequiredViewAsType(source, R.id.pu_outside, "field 'pu_outside'", TextView.class);
    target.pu_fire = finder.findRequiredViewAsType(source, R.id.pu_fire, "field 'pu_fire'", TextView.class);
    target.pu_floor = finder.findRequiredViewAsType(source, R.id.pu_floor, "field 'pu_floor'", TextView.class);
    // The three buttons are bound as Button, unlike the text fields above, matching their declared
    // types in the activity.
    target.kepp = finder.findRequiredViewAsType(source, R.id.kepp, "field 'kepp'", Button.class);
    target.report = finder.findRequiredViewAsType(source, R.id.report, "field 'report'", Button.class);
    target.relation = finder.findRequiredViewAsType(source, R.id.relation, "field 'relation'", Button.class);
  }

  /**
   * Reverses the constructor, clearing every field it set so the activity no longer holds the
   * views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so callers must unbind only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pu_area = null;
    target.pu_deadline = null;
    target.pu_approve = null;
    target.pu_rent_month = null;
    target.pu_transfer_fee = null;
    target.pu_unit_rent = null;
    target.pu_state = null;
    target.pu_lease_type = null;
    target.pu_lessor = null;
    target.pu_payment = null;
    target.pu_industry = null;
    target.pu_business_district = null;
    target.pu_address = null;
    target.pu_length = null;
    target.pu_width = null;
    target.pu_visible_width = null;
    target.pu_shangshui = null;
    target.pu_xiashui = null;
    target.pu_normal_electric = null;
    target.pu_flue = null;
    target.pu_pipe = null;
    target.pu_canned_gas = null;
    target.pu_parking_space = null;
    target.pu_blowOff_line = null;
    target.pu_outside = null;
    target.pu_fire = null;
    target.pu_floor = null;
    target.kepp = null;
    target.report = null;
    target.relation = null;

    // Cleared last, after the fields, so a failure partway through leaves target set.
    this.target = null;
  }
}
