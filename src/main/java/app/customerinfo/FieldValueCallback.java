package app.customerinfo;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import app.callback.ObjectCallback;

import java.util.Objects;

/**
 * Receives the picked date text for one row, stores it in that row's Field, then shows it.
 */
public final class FieldValueCallback implements ObjectCallback {
    public final CustomerInfoAdapter adapter;
    public final int position;
    public final TextInputEditText editText;

    @Override
    public final void onResult(Object obj) {
        CustomerInfoAdapter customerinfoadapter = this.adapter;
        int i = this.position;
        EditText editText = this.editText;
        Objects.requireNonNull(customerinfoadapter);
        // The result must be a String; a null result fails at length().
        String s = (String) obj ;
        customerinfoadapter.items.get(i).setFieldOrder(i);
        customerinfoadapter.items.get(i).setFieldNameValue(s);
        customerinfoadapter.items.get(i).setLength(s.length());
        // The edit text carries FieldTextWatcher, so this setText stores the value again and saves
        // the list.
        editText.setText(customerinfoadapter.items.get(i).getFieldNameValue());
    }

    public FieldValueCallback(CustomerInfoAdapter customerinfoadapter, int i, TextInputEditText textinputedittext){
        this.adapter = customerinfoadapter;
        this.position = i;
        this.editText = textinputedittext;
    }
}
