/*
 * Common shape of the service's replies: a result code and message, plus optional user, location,
 * brand and report fields that some replies fill. Subclasses add a results array. success and
 * failure build replies locally with the two defined codes.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SBrandBean;

public class LAMIResponse {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = -1;

    /**
     * Both null and "" give false.
     */
    public static boolean notempty(String value) {
        return value != null && value.length() > 0;
    }

    public int resultcode = 0;
    public String messages;

    public String checknum;

    public String user_id;
    public String user_mobile;
    public String user_name;

    public String location_id;
    public String store_type;

    public SBrandBean[] brand_list;
    public SBrandBean brand;

    public String userID;

    public String pu_source_id;
    public String keep_status;
    public String report_num;
    public String report_show;

    public LAMIResponse() {
    }

    public LAMIResponse(int code, String messages) {
        this.resultcode = code;
        this.messages = messages;
    }

    public static LAMIResponse success() {
        return new LAMIResponse(CODE_SUCCESS, "");
    }

    public static LAMIResponse failure(String messages) {
        return new LAMIResponse(CODE_FAILURE, messages);
    }


    /**
     * Only -1 counts as failure. A reply that never set resultcode keeps the default 0 and is
     * treated as success, as is any other code such as 2.
     */
    public boolean isSuccessful() {
        return this.resultcode != CODE_FAILURE;
    }

    public int getResultCode() {
        return this.resultcode;
    }

    public String getMessages() {
        return this.messages;
    }

}
