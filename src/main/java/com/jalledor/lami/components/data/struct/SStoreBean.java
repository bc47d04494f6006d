package com.jalledor.lami.components.data.struct;

/**
 * Store position, with coordinates kept as strings rather than an SLocation.
 */
public class SStoreBean {
    public String store_id;
    public String lon;
    public String lat;
}
