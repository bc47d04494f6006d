package com.amap.api.services.help;

/**
 * Stand-in for AMap search's Tip: one completion of the typed text.
 */
public class Tip {
    private final String name;

    Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
