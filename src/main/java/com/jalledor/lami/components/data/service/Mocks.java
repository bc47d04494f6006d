/*
 * Builds canned responses and site beans without any network call, so screens can be fed fixed
 * data. success and failure wrap LAMIResponse's code constants, while checknum and userID start
 * from success and set one extra field.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SSiteDescBean;

import java.util.ArrayList;

public class Mocks {

    public static LAMIResponse success() {
        return new LAMIResponse(LAMIResponse.CODE_SUCCESS, "");
    }

    public static LAMIResponse failure(String msg) {
        return new LAMIResponse(LAMIResponse.CODE_FAILURE, msg);
    }

    public static LAMIResponse checknum(String checknum) {
        LAMIResponse r = success();
        r.checknum = checknum;
        return r;
    }

    public static LAMIResponse userID(String userID) {
        LAMIResponse r = success();
        r.userID = userID;
        return r;
    }

    /**
     * Page 1 of 10 with two results, so hasNextPage reports true and a paging list would go on to
     * ask for page 2.
     */
    public static PaginationResponse<SSiteDescBean> store_list() {
        PaginationResponse<SSiteDescBean> r = new PaginationResponse<>();
        r.page = 1;
        r.per_page = 20;
        r.total_page = 10;
        r.results = new ArrayList<>();
        r.results.add(ssiteDescBean("1", SSiteDescBean.TYPE_STORE, "31.2460705019,121.4849652757"));
        r.results.add(ssiteDescBean("2", SSiteDescBean.TYPE_STORE, "31.2654462592,121.6269756057"));
        return r;
    }

    /**
     * The title is built from the id, so id "2" gives 商铺2, and latlng is passed through as one
     * text value. Every other field gets the same fixed text for all beans.
     */
    public static SSiteDescBean ssiteDescBean(String id, int type, String latlng) {
        SSiteDescBean bean = new SSiteDescBean();
        bean.setId(id);
        bean.setType(type);
        bean.setTitle("商铺" + id);
        bean.setLocation(latlng);
        bean.setAddress("上海市南京西路");
        bean.setArea("500平方米");
        bean.setRent("10万元");
        bean.setRent_fee_sqm("10万元");
        bean.setTarget("高端");
        bean.setUnits("100");
        bean.setImage_url("http://203.0.113.10/images/25008555/pic_2.jpg");
        return bean;
    }
}
