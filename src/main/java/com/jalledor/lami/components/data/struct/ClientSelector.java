/*
 * Builds a list of client options from a JSON array, where each option pairs a display name and a
 * request parameter name with a SingleSelector of choices. setValues takes a JSON object keyed by
 * those parameter names and selects the matching code in each option's selector. getValues
 * produces the same shape from whatever is currently selected. size and option give indexed access
 * to the options.
 */
package com.jalledor.lami.components.data.struct;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSelector {
    public static class ClientOption {
        public String name;
        public String param;
        public SingleSelector selector;
    }

    private ClientOption _options[] = new ClientOption[0];

    /**
     * Each entry must have "name", "param" and "options". The first entry lacking one throws, so
     * no partly built selector is returned.
     */
    public ClientSelector(JSONArray array) throws Exception {
        int length = array.length();
        _options = new ClientOption[length];
        for (int i = 0; i < length; i++) {
            JSONObject o = array.getJSONObject(i);
            ClientOption opt = new ClientOption();
            opt.name = o.getString("name");
            opt.param = o.getString("param");
            opt.selector = new SingleSelector(o.getJSONArray("options"));

            _options[i] = opt;
        }
    }

    public void setValues(JSONObject values) {
        if (_options != null && values != null) {
            for (ClientOption option : _options) {
                try {
                    // getString throws when the key is absent, so an option with no value is
                    // logged and skipped while later options are still applied. A code that
                    // matches no choice leaves that option's selection unchanged.
                    String code = values.getString(option.param);
                    if (code != null) {
                        option.selector.selectWithCode(code);
                    }
                } catch (JSONException e) {
                    Log.e("LAMI", "Failed to set client type", e);
                }
            }
        }
    }

    public JSONObject getValues() {
        JSONObject obj = null;
        if (_options != null) {
            obj = new JSONObject();
            for (ClientOption option : _options) {
                try {
                    // Options with nothing selected are left out. For example, with two options
                    // and only the first chosen, the result has one key.
                    if (option.selector.isSelected()) {
                        obj.put(option.param, option.selector.getSelectedCode());
                    }
                } catch (JSONException e) {
                    // ignore errors
                }
            }
        }
        return obj;
    }

    public int size() {
        return _options.length;
    }

    public ClientOption option(int index) {
        return _options[index];
    }
}
