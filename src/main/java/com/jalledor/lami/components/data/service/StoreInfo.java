/*
 * Flat result type of LAMIService.storeInfo, grouping store, photo and address fields into one
 * object in which every value, including sizes, fees and coordinates, is a String.
 */
package com.jalledor.lami.components.data.service;

public class StoreInfo {
    /**
     * resultcode is text here, so checking it against the numeric LAMIResponse codes needs parsing
     * first.
     */
    public String resultcode;
    public String messages;
    //商铺信息
    public String pu_id;
    public String pu_title;
    public String pu_name;
    public String pu_size;
    /**
     * Length and width are stored apart from pu_size, and nothing here keeps the three consistent.
     */
    public String pu_size_length;
    public String pu_size_width;
    public String pu_location_total;
    public String pu_rend_time;
    public String pu_rend_time_per;
    public String pu_rent_fee_month;
    public String pu_rent_fee_sqm;
    public String pu_pay_type;
    public String pu_auth_status;
    public String pu_auth_by;
    public String pu_auth_time;
    public String pu_rent_status;
    public String pu_rent_type;
    public String pu_status;
    public String pu_recommend;
    public String pu_type;
    public String pu_feature_type;
    public String pu_width_visual;
    public String pu_owner;
    public String pu_owner_tel;
    public String pu_tranfer_fee;
    public String pu_inner_des;
    public String pu_des;
    public String pu_park;
    public String pu_out_take;
    public String pu_device_stack;
    public String pu_device_unloading;
    public String pu_device_water_in;
    public String pu_device_water_out;
    public String pu_device_eletric;
    public String pu_device_open_fire;
    public String pu_device_gas_pipeline;
    public String pu_device_gas_pot;
    public String submit_type;
    public String pu_create_time;
    public String pu_closed_time;
    //公用信息
    public String pu_photo_one;
    public String pu_photo_total;
    //地址信息
    public String city_id;
    public String city_name;
    public String district_id;
    public String district_name;
    public String trade_area_id;
    public String trade_area_name;
    /**
     * mall_id and mall_floor sit among the address fields and link a store to a mall.
     */
    public String mall_id;
    public String mall_floor;
    /**
     * Coordinates arrive as separate lon and lat Strings and must be parsed before the store can
     * be placed on a map.
     */
    public String location_geo_lon;
    public String location_geo_lat;
    public String location_street_no;
    public String location_street_small;
    public String location_street_small_no;
    public String location_street;
    public String location_building;
    public String location_address;
    public String location_street_log;
}
