/*
 * Name/value string pair whose toString quotes both fields for logging.
 */
package com.jalledor.lami.components.data.struct;

public class SNameValue {
    public String name;
    public String value;

    @Override
    public String toString() {
        return "SNameValue{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
