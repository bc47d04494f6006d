/*
 * Plain holder for an article's id, URL and title.
 */
package com.jalledor.lami.components.data.struct;

public class SArticleBean {

    public String id;
    public String url;
    public String title;

}
