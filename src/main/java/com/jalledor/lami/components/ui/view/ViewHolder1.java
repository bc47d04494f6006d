/*
 * Plain holder for the views of one list row: brand name, counts and type texts, a general text, a
 * delete image and an int index.
 */
package com.jalledor.lami.components.ui.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表视图布局
 * */
public class ViewHolder1 {
    //品牌名称
    public TextView brand_name;
    //品牌运营店数量
    public TextView city_count;
    //按城市覆盖店数
    public TextView city_cover_count;
    //品牌类型
    public TextView brand_type;
    public TextView text;
    public ImageView  delete;
    public int index;
}
