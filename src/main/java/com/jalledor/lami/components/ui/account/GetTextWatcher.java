package com.jalledor.lami.components.ui.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for listeners that only need onTextChanged.
 */
public abstract class GetTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
