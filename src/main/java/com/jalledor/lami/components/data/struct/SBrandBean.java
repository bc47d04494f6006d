/*
 * Plain holder for a brand record with its stores, printable for logging.
 */
package com.jalledor.lami.components.data.struct;

import java.util.Arrays;

public class SBrandBean {

    public String brand_id;
    public String brand_name;
    public String city_count;
    public String brand_type;
    public String city_cover;
    public SStoreBean[] store_list;

    /**
     * The city_cover value is labelled city_cover_count in the output. Arrays.toString prints
     * "null" when store_list is null.
     */
    @Override
    public String toString() {
        return "SBrandBean{" +
                "brand_id='" + brand_id + '\'' +
                ", brand_name='" + brand_name + '\'' +
                ", city_count=" + city_count +
                ", brand_type='" + brand_type + '\'' +
                ", city_cover_count=" + city_cover +
                ", store_list=" + Arrays.toString(store_list) +
                '}';
    }
}
