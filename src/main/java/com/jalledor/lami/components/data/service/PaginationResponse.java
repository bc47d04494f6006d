/*
 * Generic page wrapper for list endpoints: results holds one page's items, and page and total_page
 * decide whether more pages exist.
 */
package com.jalledor.lami.components.data.service;

import java.util.List;

public class PaginationResponse<T> {
    public int resultcode = 0;
    public int page;
    public int per_page;
    public int total_page;
    public List<T> results;
    public String messages;

    /**
     * Any code other than CODE_FAILURE counts as success.
     */
    public boolean isSuccessful() {
        return resultcode != LAMIResponse.CODE_FAILURE;
    }

    public int getResultCode() {
        return resultcode;
    }

    public String getMessages() {
        return messages;
    }

    /**
     * Page 1 of 10 gives true and page 3 of 3 gives false; total_page 0 means there is nothing to
     * page.
     */
    public boolean hasNextPage() {
        return total_page > 0 && page < total_page;
    }
}
