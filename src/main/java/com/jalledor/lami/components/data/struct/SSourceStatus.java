package com.jalledor.lami.components.data.struct;

/**
 * Status record holding id, feedback and info strings.
 */
public class SSourceStatus {
    public String id;
    public String feedback;
    public String info;
}
