/*
 * Writes a value delivered as an Object, the date picked through DatePickerClickListener, into one
 * CustomerInfoAdapter row and shows it in that row's text box.
 */
package app.customerinfo;

import com.google.android.material.textfield.TextInputEditText;

import app.callback.ObjectCallback;

import java.util.Objects;

public final class FieldValueCallback implements ObjectCallback {
    public final CustomerInfoAdapter adapter;
    public final int position;
    public final TextInputEditText editText;

    @Override
    public final void onResult(Object obj) {
        Objects.requireNonNull(adapter);
        // The result must be a non-null String for the cast and the length call.
        String s = (String) obj ;
        adapter.items.get(position).setFieldOrder(position);
        adapter.items.get(position).setFieldNameValue(s);
        adapter.items.get(position).setLength(s.length());
        // setText fires the view's FieldTextWatcher, which writes the same value again and saves
        // the list.
        editText.setText(adapter.items.get(position).getFieldNameValue());
    }

    public FieldValueCallback(CustomerInfoAdapter adapter, int position, TextInputEditText editText){
        this.adapter = adapter;
        this.position = position;
        this.editText = editText;
    }
}
