/*
 * Reply whose results hold an array of articles alongside the common reply fields.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SArticleBean;

public class LAMIArticleResponse extends LAMIResponse {
    public SArticleBean[] results;
}
