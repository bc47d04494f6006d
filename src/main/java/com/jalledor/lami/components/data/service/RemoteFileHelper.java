/*
 * Fetches a JSON resource from json/{path}, keeps a copy in the workspace under /objects/{path},
 * and falls back to that copy when no fresh body arrives. setService and setWorkspace must run
 * before updateJSON, because both fields are used without checks. The listener gets the parsed
 * object and a flag that is true whenever an object exists, whether it came from the server or
 * from the cache.
 */
package com.jalledor.lami.components.data.service;

import android.app.Activity;
import android.util.Log;

import com.jalledor.lami.components.data.workspace.LAMIWorkspace;
import com.jalledor.lami.components.data.workspace.Workspace;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileHelper extends CallHelper {
    public LAMIService _service;
    public Workspace _ws;

    public RemoteFileHelper(Activity activity) {
        super(activity);
    }

    public void setService(LAMIService service) {
        this._service = service;
    }

    public void setWorkspace(LAMIWorkspace ws) {
        this._ws = ws;
    }

    /**
     * Only a remote body with a positive length is parsed. An unknown length of -1, an empty body
     * or a non-remote result loads the cached copy instead. A remote body that fails to parse
     * yields null without consulting the cache.
     */
    public void updateJSON(final String path, String msg, final CallListener<JSONObject> l) {
        start(_service.json(path), msg, new CallListener<ResponseBody>() {
            @Override
            public void onResponse(ResponseBody response, boolean isRemote) {
                JSONObject obj = null;
                if (isRemote && response != null && response.contentLength() > 0) {
                    try {
                        String str = response.string();
                        if (str != null) obj = new JSONObject(str);
                        if (obj != null) {
                            // The body can be read only once, so the text that was already read is
                            // what gets written to the cache.
                            // cache the fetched object in the workspace for offline use
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        _ws.writeObject("/objects/" + path, str);
                                    } catch (Exception e) {
                                        Log.e("LAMI", "Failed to write response", e);
                                    }
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        Log.e("LAMI", "Failed to parsing json object", e);
                    } catch (IOException e) {
                        Log.e("LAMI", "Failed to read response", e);
                    }
                } else {
                    Log.d("LAMI", "Load  local " + path);
                    obj = _ws.loadJSONObjectAt("/objects/" + path, false);
                }
                try {
                    l.onResponse(obj, obj != null);
                } catch (Exception e) {
                    Log.e("LAMI", "Failed to write response", e);
                }
            }
        });
    }

    /**
     * Reads the same cache key that updateSearchCriteria writes: type t and city c both lead to
     * /objects/search/t/c.
     */
    public JSONObject searchCriteria(String type, String city) {
        return this._ws.loadJSONObjectAt("/objects/search/" + type + "/" + city, false);
    }

    public void updateSearchCriteria(String type, String city, String msg, final CallListener<JSONObject> l) {
        updateJSON("search/" + type + "/" + city, msg, l);
    }
}
