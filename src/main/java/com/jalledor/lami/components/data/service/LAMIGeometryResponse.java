/*
 * Map geometry reply with background points, line segments and points, and no result code.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.ui.map.SGeometry;

public class LAMIGeometryResponse {
    public SGeometry.Point[] background;
    public SGeometry.Segment[] line;
    public SGeometry.Point[] point;
}
