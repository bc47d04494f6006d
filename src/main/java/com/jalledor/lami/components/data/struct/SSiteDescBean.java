/*
 * Describes a site record: a type code, address parts, rent and cost figures held as strings, two
 * SLocation coordinates, and transient UI state. Locations are exposed to callers as "lat,lng"
 * strings, with setters that parse through SLocation.fromString. getHistoryJSON builds a compact
 * entry stamped with the time of the call.
 */
package com.jalledor.lami.components.data.struct;

import com.jalledor.lami.components.shared.DateTimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SSiteDescBean {

    /**
     * Codes for the type field.
     */
    public static final int TYPE_STORE = 1;
    public static final int TYPE_BC = 2;
    public static final int TYPE_LOCATION = 3;

    // consumer related
    public String mall_seg_consumer;
    public String mall_seg_comment;
    public String mall_seg_maturity;
    public String mall_seg_distribution;
    public String mall_seg_store_count;

    public String address;
    public String area;
    public String id;
    public String image_url; // main image
    public String title;
    public SNameValue[] evaluateReport;
    public String target;
    public String transfer_fee;
    public int type;
    public String units;
    public String rent;
    public String keep_time;
    public SLocation location;
    public SLocation location_geo_code;
    public String rent_fee_sqm;
    public String cost;
    public String profit;
    public String sales;
    public String timestamp;
    public int is_buy;
    public String city;
    public String province;
    public String district;
    public String streetAddress;
    public String name;

    // state
    public transient boolean deleted = false;
    public transient boolean selected;
    public transient SPoi poi;

    public String getMall_seg_consumer() {
        return mall_seg_consumer;
    }

    public void setMall_seg_consumer(String mall_seg_consumer) {
        this.mall_seg_consumer = mall_seg_consumer;
    }

    public String getMall_seg_comment() {
        return mall_seg_comment;
    }

    public void setMall_seg_comment(String mall_seg_comment) {
        this.mall_seg_comment = mall_seg_comment;
    }

    public String getMall_seg_maturity() {
        return mall_seg_maturity;
    }

    public void setMall_seg_maturity(String mall_seg_maturity) {
        this.mall_seg_maturity = mall_seg_maturity;
    }

    public String getMall_seg_distribution() {
        return mall_seg_distribution;
    }

    public void setMall_seg_distribution(String mall_seg_distribution) {
        this.mall_seg_distribution = mall_seg_distribution;
    }

    public String getMall_seg_store_count() {
        return mall_seg_store_count;
    }

    public void setMall_seg_store_count(String mall_seg_store_count) {
        this.mall_seg_store_count = mall_seg_store_count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTransfer_fee() {
        return transfer_fee;
    }

    public void setTransfer_fee(String transfer_fee) {
        this.transfer_fee = transfer_fee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    /**
     * Null when no location is set. setLocation(String) parses this form back.
     */
    public String getLocation() {
        return location == null ? null : location.toString();
    }

    public SLocation getSLocation() {
        return location;
    }

    /**
     * A malformed string sets the location to null rather than keeping the old value.
     */
    public void setLocation(String loc) {
        location = loc == null ? null : SLocation.fromString(loc);
    }

    public String getLocation_geo_code() {
        return location_geo_code == null ? null : location_geo_code.toString();
    }

    /**
     * Follows the same parsing rule as setLocation(String), applied to the second coordinate.
     */
    public void setLocation_geo_code(String loc) {
        location_geo_code = loc == null ? null : SLocation.fromString(loc);
    }
    public void setLocation(SLocation loc) {
        location = loc;
    }

    public String getRent_fee_sqm() {
        return rent_fee_sqm;
    }

    public void setRent_fee_sqm(String rent_fee_sqm) {
        this.rent_fee_sqm = rent_fee_sqm;
    }

    public SPoi getPoi() {
        return poi;
    }

    public void setPoi(SPoi poi) {
        this.poi = poi;
    }

    /**
     * Keeps only the first 16 characters: a 19-character value is cut to 16, and any value shorter
     * than 16 gives null.
     */
    public String getKeeptime() {
        return keep_time == null || keep_time.length() < 16 ? null : keep_time.substring(0, 16);
    }

    /**
     * putOpt skips null values, so missing fields leave their keys out. The location is written in
     * its "lat,lng" string form. The timestamp is the current time formatted by
     * DateTimeUtils.shortDateTime.
     */
    public String getHistoryJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("id", getId());
            obj.putOpt("title", getTitle());
            obj.putOpt("address", getAddress());
            obj.putOpt("location", getLocation());
            obj.putOpt("timestamp", DateTimeUtils.shortDateTime(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
