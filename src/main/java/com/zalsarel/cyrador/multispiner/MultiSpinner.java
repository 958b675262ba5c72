/*
 * Adds only a public MultiSelectDialog field to AppCompatTextView. The field starts null until
 * other code sets it. The two-argument constructor lets the view be inflated from XML.
 */
package com.zalsarel.cyrador.multispiner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.multiselect.MultiSelectDialog;

/**
 * Text view that only holds a multi-select dialog.
 */
public class MultiSpinner extends AppCompatTextView {
    public MultiSelectDialog multiSelectDialog;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
