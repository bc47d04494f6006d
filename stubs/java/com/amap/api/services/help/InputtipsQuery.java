package com.amap.api.services.help;

/**
 * Stand-in for AMap search's InputtipsQuery: the typed text to complete. The city only leans the
 * SDK's answers toward it; the platform takes no such hint, so it is not kept.
 */
public class InputtipsQuery {
    final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }
}
