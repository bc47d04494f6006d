/*
 * Reply whose results hold an array of source statuses alongside the common reply fields.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SSourceStatus;

public class LAMIPusourceResponse extends LAMIResponse {
    public SSourceStatus[] results;
}
