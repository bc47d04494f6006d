/*
 * Connects the store info edit screen's layout to the fields of a StoreInfoEditActivity. The
 * constructor finds each view by its resource id through the Finder, starting from the given
 * source, and writes it straight into a field of the target. unbind sets those same fields back to
 * null and drops the target, so each binding can be cleared only once.
 */
package com.jalledor.lami.components.ui.site;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.jalledor.lami.components.R;

public class StoreInfoEditActivity_ViewBinding<T extends StoreInfoEditActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is a required one and gives a string naming the target field it fills. Every view
   * must exist in the source before the activity uses these fields.
   */
  public StoreInfoEditActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target._address = finder.findRequiredViewAsType(source, R.id.text_address, "field '_address'", EditText.class);
    target._cotact = finder.findRequiredViewAsType(source, R.id.asie_person_contact, "field '_cotact'", EditText.class);
    target._phone = finder.findRequiredViewAsType(source, R.id.asie_phone, "field '_phone'", EditText.class);
    target._isPositioning = finder.findRequiredViewAsType(source, R.id.asie_isPositioning, "field '_isPositioning'", TextView.class);
    // The anchor is kept as a plain View, with no type check, since only its position in the
    // layout is needed.
    target._popup_anchor = finder.findRequiredView(source, R.id.asie_layout, "field '_popup_anchor'");
    target.loc_gps = finder.findRequiredViewAsType(source, R.id.asie_gps_location, "field 'loc_gps'", Button.class);
    target.loc_map = finder.findRequiredViewAsType(source, R.id.asie_map_location, "field 'loc_map'", Button.class);
    // The three pu_ inputs share their field names with their resource ids, unlike the asie_ views
    // above.
    target.pu_tranfer_fee = finder.findRequiredViewAsType(source, R.id.pu_tranfer_fee, "field 'pu_tranfer_fee'", EditText.class);
    target.pu_size = finder.findRequiredViewAsType(source, R.id.pu_size, "field 'pu_size'", EditText.class);
    target.pu_rent_fee_month = finder.findRequiredViewAsType(source, R.id.pu_rent_fee_month, "field 'pu_rent_fee_month'", EditText.class);
    target.image01 = finder.findRequiredViewAsType(source, R.id.img01, "field 'image01'", ImageView.class);
    target.image02 = finder.findRequiredViewAsType(source, R.id.img02, "field 'image02'", ImageView.class);
    target.image03 = finder.findRequiredViewAsType(source, R.id.img03, "field 'image03'", ImageView.class);
    target.image04 = finder.findRequiredViewAsType(source, R.id.img04, "field 'image04'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A local copy is checked first, so a second unbind on the same binding throws instead of
    // quietly doing nothing.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._address = null;
    target._cotact = null;
    target._phone = null;
    target._isPositioning = null;
    target._popup_anchor = null;
    target.loc_gps = null;
    target.loc_map = null;
    target.pu_tranfer_fee = null;
    target.pu_size = null;
    target.pu_rent_fee_month = null;
    target.image01 = null;
    target.image02 = null;
    target.image03 = null;
    target.image04 = null;

    // Dropping the target marks this binding as spent. It is what makes the check above fail on a
    // later call.
    this.target = null;
  }
}
