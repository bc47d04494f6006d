/*
 * Callback registered through MapHelper.setOnMarkerClickedListener, receiving a marker's tag.
 */
package com.jalledor.lami.components.ui.map;

public interface OnMarkerClickedListener {
    void onMarkerClicked(Object tag);
}
