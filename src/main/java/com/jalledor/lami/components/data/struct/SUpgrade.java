package com.jalledor.lami.components.data.struct;

public class SUpgrade {

    public int id;
    public String name;
    public String url;
}
