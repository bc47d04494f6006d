/*
 * Holds the search filters for store and bc listings, loads each filter's label, request key and
 * options from a JSON config object, and turns the current choices into request parameters. Each
 * filter is a Criteria holding a SingleSelector, and KEYWORD, LOCATION and POI override how their
 * value is read. Build with the JSON constructor or storeSelector for the store set and bcSelector
 * for the bc set, then read results with getQuery, queryParams or bcQueryParams. District choice
 * has two levels: _districts picks a district and _dist_selectors holds one sub-selector per
 * district at the same index. The location, POI and district setters clear each other.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.shared.JSONUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSelector {

    /**
     * One filter: _dataKey names its section in the config JSON, _param is the request key its
     * value is sent under, and _selector holds its options; fields a given filter does not use
     * stay at their defaults.
     */
    public static class Criteria {
        public String _dataKey;
        public String _name;
        public String _placeholder;
        public String _param;
        public String _desc_param;
        public String _keyword;
        public boolean _desc = false;
        public SingleSelector _selector = new SingleSelector();
        public SLocation[] _locs;
        /**
         * When true, choosing option 0 means the filter sends no value; see _getParamValue.
         */
        public boolean _clearOption = false;

        public Criteria(String dataKey) {
            _dataKey = dataKey;
        }

        public Criteria(String dataKey, String param) {
            _dataKey = dataKey;
            _param = param;
        }

        public Criteria(String dataKey, boolean clear) {
            _dataKey = dataKey;
            _clearOption = clear;
        }

        /**
         * Returns the selected option's code, or null when _selector is null or when _clearOption
         * is set and option 0 is selected. Example: TYPE is built with clear true, so picking its
         * option 0 leaves type out of the query, while AREA, built without it, still sends option
         * 0's code.
         */
        public String _getParamValue() {
            if (_selector != null && !(_clearOption && _selector.isOptionSelected(0))) {
                return _selector.getSelectedCode();
            }
            return null;
        }

        public String getName() {
            return _name;
        }

        public String getPlaceholder() {
            return _placeholder;
        }

        /**
         * Replaces any earlier locations with just this one; LOCATION reads only _locs[0].
         */
        void setLoction(SLocation loc) {
            _locs = new SLocation[1];
            _locs[0] = loc;
        }

        /**
         * Copies each POI's location in list order; an empty list gives a zero-length array, which
         * POI reads as no value.
         */
        void setPOIs(List<SPoi> pois) {
            _locs = new SLocation[pois.size()];
            for (int i=0; i<pois.size(); i++) {
                _locs[i] = pois.get(i).getLocation();
            }
        }

        void resetLocations() {
            _locs = null;
        }

        public SingleSelector getSelector() {
            return _selector;
        }

        public void setKeyword(String keyword) {
            _keyword = keyword;
        }

        public String getKeyword() {
            return _keyword;
        }

        public void setDescOrder(boolean desc) {
            _desc = desc;
        }
    }

    /**
     * Request keys for the district code and the sub-district code, read from the by_districts
     * section.
     */
    public String _dist_param;
    public String _dist_param2;
    public SingleSelector _districts = new SingleSelector();
    /**
     * One sub-selector per district, in the same order as the options of _districts; stays null
     * until _initDisttrictsCriteria reads a districts array.
     */
    public SingleSelector[] _dist_selectors;

    public StoreSelector() {
    }

    /**
     * The Criteria fields are set by their declarations before this body runs, so they exist here
     * even though they are written lower in the class. Each step catches its own JSONException, so
     * a missing section only leaves that filter at its defaults.
     */
    public StoreSelector(JSONObject data) {
        _initKeywordCriteria(KEYWORD, data);
        _initOptionCriteria(TYPE, data);
        _initOptionCriteria(RENT, data);
        _initOptionCriteria(AREA, data);
        _initOptionCriteria(FEATURE, data);
        _initOptionCriteria(RENT_TYPE, data);
        _initOptionCriteria(TRANSFER_FEE, data);
        _initOrderbyCriteria(ORDER_BY, data);
        _initDisttrictsCriteria(data);
    }

    /**
     * Builds the same filter set as the JSON constructor.
     */
    public static StoreSelector storeSelector(JSONObject data) {
        StoreSelector selector = new StoreSelector();
        selector._initKeywordCriteria(selector.KEYWORD, data);
        selector._initOptionCriteria(selector.TYPE, data);
        selector._initOptionCriteria(selector.RENT, data);
        selector._initOptionCriteria(selector.AREA, data);
        selector._initOptionCriteria(selector.FEATURE, data);
        selector._initOptionCriteria(selector.RENT_TYPE, data);
        selector._initOptionCriteria(selector.TRANSFER_FEE, data);
        selector._initOrderbyCriteria(selector.ORDER_BY, data);
        selector._initDisttrictsCriteria(data);
        return selector;
    }

    /**
     * Loads TARGET, SCALE and FEATURE1 to FEATURE5 instead of TYPE, RENT, AREA, FEATURE,
     * RENT_TYPE, TRANSFER_FEE and ORDER_BY, which keep their defaults: no name, no param and an
     * empty selector.
     */
    public static StoreSelector bcSelector(JSONObject data) {
        StoreSelector selector = new StoreSelector();
        selector._initKeywordCriteria(selector.KEYWORD, data);
        selector._initOptionCriteria(selector.TARGET, data);
        selector._initOptionCriteria(selector.SCALE, data);
        selector._initOptionCriteria(selector.FEATURE1, data);
        selector._initOptionCriteria(selector.FEATURE2, data);
        selector._initOptionCriteria(selector.FEATURE3, data);
        selector._initOptionCriteria(selector.FEATURE4, data);
        selector._initOptionCriteria(selector.FEATURE5, data);
        selector._initDisttrictsCriteria(data);
        return selector;
    }

    public String[] getDistricts() {
        return _districts.getArrayOfNames();
    }

    /**
     * idx must lie within the districts array, which is null when the config had no districts.
     */
    public SingleSelector getDistrictSelector(int idx) {
        return _dist_selectors[idx];
    }

    /**
     * Setting one location drops any POI list and district choice, so only one kind of place
     * filter is sent.
     */
    public void setLoction(SLocation loc) {
        LOCATION.setLoction(loc);
        POI.resetLocations();
        clearDistrict();
    }

    public void setPOIs(List<SPoi> pois) {
        POI.setPOIs(pois);
        LOCATION.resetLocations();
        clearDistrict();
    }

    /**
     * Choosing a district drops both location filters; the sub-selector at idx keeps its current
     * state.
     */
    public void selectDistrict(int idx) {
        _districts.selectWithIndex(idx);
        POI.resetLocations();
        LOCATION.resetLocations();
    }

    public boolean isDistrictSelected(int idx) {
        return _districts.isOptionSelected(idx);
    }

    public void clearLocations() {
        POI.resetLocations();
        LOCATION.resetLocations();
    }

    /**
     * The sub-selector is found through the current district selection, so it has to be cleared
     * before _districts is. Nothing happens when no district is selected.
     */
    public void clearDistrict() {
        if (_districts.isSelected()) {
            SingleSelector ds= _dist_selectors[_districts.getSelectedIndex()];
            ds.clear();
            _districts.clear();
        }
    }

    /**
     * Builds a key=value string joined by & from each criterion whose value is not null, in this
     * fixed order. Example: keyword cafe under param q and type code 2 under param t gives
     * q=cafe&t=2. Unlike queryParams, the district code is added whenever a district is selected,
     * without checking its sub-selector.
     */
    public String getQuery() {
        StringBuilder sb = new StringBuilder();
        _appendQuery(sb, KEYWORD._param, KEYWORD._getParamValue());
        _appendQuery(sb, LOCATION._param, LOCATION._getParamValue());
        _appendQuery(sb, POI._param, POI._getParamValue());
        _appendQuery(sb, TYPE._param, TYPE._getParamValue());
        _appendQuery(sb, RENT._param, RENT._getParamValue());
        _appendQuery(sb, AREA._param, AREA._getParamValue());
        _appendQuery(sb, FEATURE._param, FEATURE._getParamValue());
        _appendQuery(sb, RENT_TYPE._param, RENT_TYPE._getParamValue());
        _appendQuery(sb, TRANSFER_FEE._param, TRANSFER_FEE._getParamValue());
        _appendQuery(sb, _dist_param, getDistrictParamValue());
        _appendQuery(sb, _dist_param2, getDistrictParam2Value());

        // The descending flag goes out only together with an order, and only after
        // setDescOrder(true).
        String orderby = ORDER_BY._getParamValue();
        if (orderby != null) {
            _appendQuery(sb, ORDER_BY._param, orderby);
            if (ORDER_BY._desc) {
                _appendQuery(sb, ORDER_BY._desc_param, "true");
            }
        }

        return sb.toString();
    }


    /**
     * Null values are skipped, and the & separator is written only before the second and later
     * pairs.
     */
    public void _appendQuery(StringBuilder sb, String key, String value) {
        if (value != null) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
    }

    /**
     * Only values that are not null reach the map, so an absent filter leaves no key.
     */
    public void putParam(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Collects the store filters into a field map keyed by each criterion's param. District keys
     * are added only when both a district and an option of its sub-selector are selected.
     */
    public LAMIFieldMap queryParams() {
        LAMIFieldMap params = new LAMIFieldMap();

        params.putParam(KEYWORD._param, KEYWORD._getParamValue());
        params.putParam(LOCATION._param, LOCATION._getParamValue());
        params.putParam(POI._param, POI._getParamValue());
        params.putParam(TYPE._param, TYPE._getParamValue());
        params.putParam(RENT._param, RENT._getParamValue());
        params.putParam(AREA._param, AREA._getParamValue());
        params.putParam(FEATURE._param, FEATURE._getParamValue());
        params.putParam(RENT_TYPE._param, RENT_TYPE._getParamValue());
        params.putParam(TRANSFER_FEE._param, TRANSFER_FEE._getParamValue());

        if (_districts.isSelected()) {
            SingleSelector ds = _dist_selectors[_districts.getSelectedIndex()];
            if (ds.isSelected()) {
                params.putParam(_dist_param, getDistrictParamValue());
                params.putParam(_dist_param2, getDistrictParam2Value());
            }
        }

        String orderby = ORDER_BY._getParamValue();
        if (orderby != null) {
            params.putParam(ORDER_BY._param, orderby);
            if (ORDER_BY._desc) {
                params.putParam(ORDER_BY._desc_param, "true");
            }
        }
        return params;
    }

    /**
     * Collects the bc filters plus TRANSFER_FEE and ORDER_BY, with the same district and order
     * handling as queryParams.
     */
    public LAMIFieldMap bcQueryParams() {
        LAMIFieldMap params = new LAMIFieldMap();

        params.putParam(KEYWORD._param, KEYWORD._getParamValue());
        params.putParam(LOCATION._param, LOCATION._getParamValue());
        params.putParam(POI._param, POI._getParamValue());
        params.putParam(TARGET._param, TARGET._getParamValue());
        params.putParam(SCALE._param, SCALE._getParamValue());
        params.putParam(FEATURE1._param, FEATURE1._getParamValue());
        params.putParam(FEATURE2._param, FEATURE2._getParamValue());
        params.putParam(FEATURE3._param, FEATURE3._getParamValue());
        params.putParam(FEATURE4._param, FEATURE4._getParamValue());
        params.putParam(FEATURE5._param, FEATURE5._getParamValue());
        params.putParam(TRANSFER_FEE._param, TRANSFER_FEE._getParamValue());

        if (_districts.isSelected()) {
            SingleSelector ds = _dist_selectors[_districts.getSelectedIndex()];
            if (ds.isSelected()) {
                params.putParam(_dist_param, getDistrictParamValue());
                params.putParam(_dist_param2, getDistrictParam2Value());
            }
        }

        String orderby = ORDER_BY._getParamValue();
        if (orderby != null) {
            params.putParam(ORDER_BY._param, orderby);
            if (ORDER_BY._desc) {
                params.putParam(ORDER_BY._desc_param, "true");
            }
        }
        return params;
    }

    /**
     * Sends the free text set by setKeyword instead of a selector choice.
     */
    public Criteria KEYWORD = new Criteria("by_keyword") {
        @Override
        public String _getParamValue() {
            return _keyword;
        }
    };

    /**
     * Sent under the fixed key location, as the string form of the first stored location.
     */
    public Criteria LOCATION = new Criteria("by_location", "location") {
        @Override
        public String _getParamValue() {
            return (_locs != null && _locs.length > 0) ? _locs[0].toString() : null;
        }
    };

    /**
     * Joins each stored location's string form with |, so two POIs give a|b; null when none are
     * stored.
     */
    public Criteria POI = new Criteria("by_poi", "poi") {
        @Override
        public String _getParamValue() {
            String poi = null;
            if (_locs != null && _locs.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (SLocation loc : _locs) {
                    if (sb.length() > 0) {
                        sb.append("|");
                    }
                    sb.append(loc.toString());
                }
                poi = sb.toString();
            }
            return poi;
        }
    };

    /**
     * Filters built with true here send nothing while their option 0 is selected.
     */
    public Criteria TYPE = new Criteria("by_type", true);
    public Criteria RENT = new Criteria("by_rent", true);
    public Criteria AREA = new Criteria("by_area");
    public Criteria SCALE = new Criteria("by_scale", true);
    public Criteria FEATURE = new Criteria("by_feature");
    public Criteria RENT_TYPE = new Criteria("by_rent_type");
    public Criteria TRANSFER_FEE = new Criteria("by_transfer_fee");
    public Criteria ORDER_BY = new Criteria("order_by");
    public Criteria TARGET = new Criteria("by_target", true);
    public Criteria FEATURE1 = new Criteria("by_feature1");
    public Criteria FEATURE2 = new Criteria("by_feature2");
    public Criteria FEATURE3 = new Criteria("by_feature3");
    public Criteria FEATURE4 = new Criteria("by_feature4");
    public Criteria FEATURE5 = new Criteria("by_feature5");

    /**
     * loading
     */

    public void _initKeywordCriteria(Criteria c, JSONObject data) {
        // Keyword criteria read only a placeholder and a param; no options are loaded.
        try {
            JSONObject j = data.getJSONObject(c._dataKey);
            c._placeholder = JSONUtils.getString(j, "placeholder");
            c._param = JSONUtils.getString(j, "param");
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to init store fragment_store_comparsion_map criteria " + c._dataKey);
        }
    }

    /**
     * Like _initOptionCriteria, but also reads desc_param, the key used for the descending flag.
     */
    public void _initOrderbyCriteria(Criteria c, JSONObject data) {
        try {
            JSONObject j = data.getJSONObject(c._dataKey);
            c._name = JSONUtils.getString(j, "name");
            c._param = JSONUtils.getString(j, "param");
            c._desc_param = JSONUtils.getString(j, "desc_param");
            JSONArray a = j.getJSONArray("options");
            c._selector = new SingleSelector(a);
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to init store fragment_store_comparsion_map criteria " + c._dataKey);
        }
    }


    /**
     * Fields are set in order, so if options is missing the name and param are already stored
     * while the selector keeps its previous value.
     */
    public void _initOptionCriteria(Criteria c, JSONObject data) {
        try {
            JSONObject j = data.getJSONObject(c._dataKey);
            c._name = JSONUtils.getString(j, "name");
            c._param = JSONUtils.getString(j, "param");
            JSONArray a = j.getJSONArray("options");
            c._selector = new SingleSelector(a);
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to init store fragment_store_comparsion_map criteria " + c._dataKey);
        }
    }

    /**
     * Reads the district list into _districts and, from each district object, its own options for
     * the sub-selector at the same index.
     */
    public void _initDisttrictsCriteria(JSONObject data) {
        try {
            JSONObject j = data.getJSONObject("by_districts");
            _dist_param = JSONUtils.getString(j, "param");
            _dist_param2 = JSONUtils.getString(j, "param2");
            JSONArray d = j.getJSONArray("districts");
            int n = d.length();
            _districts = new SingleSelector(d);
            // Sized to the district count so the index selected in _districts can be used on it
            // directly.
            _dist_selectors = new SingleSelector[n];
            for (int i=0; i<n; i++) {
                JSONObject district = d.getJSONObject(i);
                // A district with no options list gets an empty selector.
                _dist_selectors[i] = district.has("options") ? new SingleSelector(district.getJSONArray("options")) : new SingleSelector();
            }
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to init store fragment_store_comparsion_map criteria by_districts");
        }
    }


    /**
     * Returns the selected district's code, or null when none is selected.
     */
    public String getDistrictParamValue() {
        return _districts.isSelected() ? _districts.getSelectedCode() : null;
    }

    /**
     * Returns the sub-district code only when its selected index is above 0, so option 0 of a
     * sub-selector is never sent.
     */
    public String getDistrictParam2Value() {
        String val = null;
        if (_districts.isSelected()) {
            SingleSelector ds = _dist_selectors[_districts.getSelectedIndex()];
            if (ds.getSelectedIndex() > 0) {
                val = ds.getSelectedCode();
            }
        }
        return val;
    }
}
