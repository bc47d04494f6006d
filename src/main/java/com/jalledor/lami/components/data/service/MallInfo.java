/*
 * Flat result type of LAMIService.mallInfo, holding the status fields next to mall, maturity,
 * facility and address data in one object with no nesting.
 */
package com.jalledor.lami.components.data.service;

public class MallInfo {
    public String messages;
    /**
     * resultcode is a String here, unlike the int in PaginationResponse, so it cannot be compared
     * directly with the numeric LAMIResponse codes without parsing.
     */
    public String resultcode;
    public String city_id;
    public String city_name;
    public String district_id;
    public String district_name;
    public String trade_area_id;
    public String trade_area_name;
    public String mall_id;
    public String mall_type;
    public String mall_name;
    public String mall_size;
    /**
     * Counts such as the store count and the food, leisure and buy counts are Strings and need
     * parsing before use in arithmetic.
     */
    public String mall_store_count;
    public String mall_recommend;
    public String mall_title;
    public String mall_photo_one;
    public String mall_photo_total;
    public String location_id;
    public String mall_park;
    public String mall_park_num;
    public String mall_floor;
    public String mall_level;
    public String mall_order_by;
    public String mall_create_time;
    public String mall_create_by;
    public String mall_update_time;
    public String mall_update_by;
    public String mall_closed_by;
    public String mall_closed_time;
    public String mall_status;
    public String maturity_percent;
    public String maturity_seg;
    public String mall_rent_fee_sqm;
    public String mall_rent_fee_sqm_type;
    public String mall_seg_consumer;
    public String mall_seg_comment;
    public String mall_seg_maturity;
    public String mall_seg_distribution;
    public String mall_seg_store_count;
    public String have_super_market;
    public String super_market_shop_id;
    public String super_market_name;
    public String have_cinema;
    public String cinema_shop_id;
    public String food_count;
    public String leisure_count;
    public String buy_count;
    public String mall_location_total;
    public String store_type_count;
    public String location_address_des;
    /**
     * Longitude and latitude come as two separate Strings, whereas the SSiteDescBean built in
     * Mocks takes a single comma-joined latlng text.
     */
    public String location_geo_lon;
    public String location_geo_lat;
    public String location_address;
    public String location_street_no;
    public String location_street_small;
    public String location_street_small_no;
    public String location_street;
    public String location_street_log;
    public String location_building;
}
