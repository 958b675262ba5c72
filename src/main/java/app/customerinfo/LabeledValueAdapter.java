package app.customerinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.LabeledValue;

import java.util.ArrayList;

/**
 * Spinner entries of a dropdown field's options, each shown by its value (the field label first);
 * positions follow the list, as CustomerInfoAdapter.onItemSelected reads it.
 */
public class LabeledValueAdapter extends ArrayAdapter<LabeledValue> {

    public LabeledValueAdapter(Activity activity, ArrayList<LabeledValue> options) {
        super(activity, android.R.layout.simple_spinner_item, options);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).value);
        return view;
    }
}
