/*
 * Builds request parameters as a string-to-string map, with named setters for the keys the service
 * expects. The plain setters overwrite on repeat and store null as it is given. putParam skips
 * null, and with remove set it also deletes the key; the store-type setters use that removing
 * form. toString lists every entry for logging.
 */
package com.jalledor.lami.components.data.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LAMIFieldMap extends HashMap<String, String> {

    public static String encryptPassword(String pwd) {
        return pwd;
    }

    public void putUsername(String username) {
        this.put("username", username);
    }

    public void putMobile(String mobile) {
        this.put("mobile", mobile);
    }

    public void putPassword(String pwd) {
        this.put("password", encryptPassword(pwd));
    }

    public void putChecknum(String checknum) {
        this.put("checknum", checknum);
    }

    public void putUserJoinType(String userJoinType) {
        this.put("userJoinType", userJoinType);
    }

    public void putAppUUID(String appUUID) {
        this.put("appUUID", appUUID);
    }

    public void putCityID(String cityID) {
        this.put("cityID", cityID);
    }


    public void putSuperStoreType(String id) {
        putParam("superStoreType", id, true);
    }

    public void putStoreType(String id) {
        putParam("storeType", id, true);
    }

    public void putSearchCityID(String cityID) {
        this.put("city_id", cityID);
    }


    /**
     * total_page is sent only when positive, so passing 0 omits it; page 2 with 20 per page stores
     * "2" and "20".
     */
    public void putPageParams(int page, int per_page, int total_page) {
        this.put("page", Integer.toString(page));
        this.put("per_page", Integer.toString(per_page));

        if (total_page > 0) {
            this.put("total_page", Integer.toString(total_page));
        }
    }

    /**
     * A null value leaves any value already stored under the key in place.
     */
    public void putParam(String key, String value) {
        if (value != null ) {
            this.put(key, value);
        }
    }

    /**
     * For example, putStoreType(null) deletes an earlier storeType instead of keeping it.
     */
    public void putParam(String key, String value, boolean remove) {
        if (value != null ) {
            this.put(key, value);
        } else if (remove) {
            this.remove(key);
        }
    }

    /**
     * Entries follow HashMap iteration order, and each is followed by " , ", as in FieldMap{page =
     * 1 , }.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FieldMap{");

        Iterator<Entry<String,String>> iter = this.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String,String> e = iter.next();

            builder.append(e.getKey()).append(" = ").append(e.getValue()).append(" , ");
        }

        builder.append("}");

        return builder.toString();
    }

}
