/*
 * Handle returned by MapHelper's draw methods; remove takes the overlay away.
 */
package com.jalledor.lami.components.ui.map;

public interface OverlayObject {
    void remove();
}
