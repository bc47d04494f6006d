/*
 * Callbacks from child screens to the home activity after login or on an upgrade request.
 */
package com.jalledor.lami.components.ui;

public interface IHomeActivity {
    void onLoggedIn(int reqCode);
    void doUpgrade();

}
