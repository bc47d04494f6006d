/*
 * A point of interest that combines a location, a full address, and that address split into
 * province, city, district and street parts. It is read from and written to a JSONObject using the
 * same keys. The four-argument setAddress derives the street part by cutting the other three parts
 * out of the full address.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SPoi {
    public SLocation _loc;

    public String _address;

    // set once address is obtained
    public String province;
    public String city;
    public String district;
    public String streetAddress;   // house number, etc

    public SPoi() {}
    /**
     * Keys are read in order, and the first missing key stops reading. For example, an object
     * without "district" leaves district, streetAddress and the location unset. A malformed "loc"
     * string leaves the location null.
     */
    public SPoi(JSONObject obj) {
        if (obj != null) {
            try {
                _address = obj.getString("address");
                province = obj.getString("province");
                city = obj.getString("city");
                district = obj.getString("district");
                streetAddress = obj.getString("streetAddress");
                String loc = obj.getString("loc");
                if (loc != null) {
                    _loc = SLocation.fromString(loc);
                }
            } catch (JSONException e) {
                Log.e("LAMI", "Failed to read SPoi object", e);
            }
        }
    }

    public String getAddress() {
        return _address;
    }

    public SLocation getLocation() {
        return _loc;
    }

    public void setLocation(SLocation loc) {
        _loc = loc;
    }

    public void setAddress(String addr) {
        _address = addr;
    }

    /**
     * Each part is removed once, at its first occurrence, and null parts are skipped. For example,
     * "ProvCityDist12 Main St" with the parts "Prov", "City" and "Dist" leaves "12 Main St".
     */
    public void setAddress(String addr, String province, String city, String district) {
        _address = addr;
        this.province = province;
        this.city = city;
        this.district = district;

        StringBuffer buf = new StringBuffer(addr);
        removeSubstr(buf, province);
        removeSubstr(buf, city);
        removeSubstr(buf, district);
        streetAddress = buf.toString();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    private void removeSubstr(StringBuffer str, String substr) {
        if (str != null && substr != null) {
            int i = str.indexOf(substr);
            if (i >= 0) {
                str.delete(i, i + substr.length());
            }
        }
    }

    /**
     * The location is written only when present. org.json drops keys whose value is null, so a
     * null part produces no key, and the constructor then stops reading at that key.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            if (_loc != null) {
                obj.put("loc", _loc.toString());
            }
            obj.put("address", _address);
            obj.put("province", province);
            obj.put("city", city);
            obj.put("district", district);
            obj.put("streetAddress", streetAddress);
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to write SPoi object", e);
        }
        return obj;
    }
}
