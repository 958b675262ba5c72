/*
 * Shows a list of Product as spinner entries with the platform's spinner layouts. getView fills
 * the closed spinner and getDropDownView fills each open row. Both write getName() over the text
 * that ArrayAdapter would otherwise take from toString(). The TextView casts hold because both
 * layouts are a single TextView.
 */
package app.customerinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Product;

import java.util.List;

/**
 * Spinner entries of the agent's products, each shown by its name; positions follow the list.
 */
public class ProductSpinnerAdapter extends ArrayAdapter<Product> {

    public ProductSpinnerAdapter(Context context, List<Product> products) {
        super(context, android.R.layout.simple_spinner_item, products);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
