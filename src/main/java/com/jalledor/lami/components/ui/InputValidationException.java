/*
 * Checked exception carrying a message about invalid user input.
 */
package com.jalledor.lami.components.ui;

public class InputValidationException extends Exception {
    public InputValidationException(final String msg) {
        super(msg);
    }
}
