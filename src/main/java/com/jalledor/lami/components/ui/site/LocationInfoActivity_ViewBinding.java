/*
 * Looks up each bound view of a LocationInfoActivity by id in its constructor and writes it into
 * the matching public field, then clears all those fields in unbind. Each required lookup fails if
 * the view is missing or has the wrong type, and the quoted field name says which binding failed.
 * A binding can be unbound only once, because unbind drops its target.
 */
package com.jalledor.lami.components.ui.site;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class LocationInfoActivity_ViewBinding<T extends LocationInfoActivity> implements Unbinder {
  protected T target;

  public LocationInfoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ad_landmark = finder.findRequiredViewAsType(source, R.id.ad_landmark, "field 'ad_landmark'", TextView.class);
    target.ad_district = finder.findRequiredViewAsType(source, R.id.ad_district, "field 'ad_district'", TextView.class);
    target.ad_address = finder.findRequiredViewAsType(source, R.id.ad_address, "field 'ad_address'", TextView.class);
    target.ad_city = finder.findRequiredViewAsType(source, R.id.ad_city, "field 'ad_city'", TextView.class);
    target.ad_business_district = finder.findRequiredViewAsType(source, R.id.ad_business_district, "field 'ad_business_district'", TextView.class);
    target.ad_population = finder.findRequiredViewAsType(source, R.id.ad_population, "field 'ad_population'", TextView.class);
    target.ad_estate_number = finder.findRequiredViewAsType(source, R.id.ad_estate_number, "field 'ad_estate_number'", TextView.class);
    target.ad_office_number = finder.findRequiredViewAsType(source, R.id.ad_office_number, "field 'ad_office_number'", TextView.class);
    target.ad_office_building_number = finder.findRequiredViewAsType(source, R.id.ad_office_building_number, "field 'ad_office_building_number'", TextView.class);
    // report must be a Button and kepp a TextView here, matching the declared field types, because
    // each found view is checked against the class given.
    target.report = finder.findRequiredViewAsType(source, R.id.report, "field 'report'", Button.class);
    target.kepp = finder.findRequiredViewAsType(source, R.id.kepp, "field 'kepp'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ad_landmark = null;
    target.ad_district = null;
    target.ad_address = null;
    target.ad_city = null;
    target.ad_business_district = null;
    target.ad_population = null;
    target.ad_estate_number = null;
    target.ad_office_number = null;
    target.ad_office_building_number = null;
    target.report = null;
    target.kepp = null;

    // Dropping target releases the activity and marks this binding as already used.
    this.target = null;
  }
}
