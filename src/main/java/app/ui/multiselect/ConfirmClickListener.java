/*
 * Confirm button handler for the multi-select popup that writes the picked values back into the
 * customer-info form. With nothing picked it clears the spinner text. Otherwise it maps each
 * picked string to the options of the field at the form adapter's selectedIndex and builds a
 * name-to-value JSON object. When that field has options, it also marks a field selected and
 * stores the JSON object and the picked list on the field before saving. The dialog is dismissed
 * in every case.
 */
package app.ui.multiselect;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import app.customerinfo.CustomerInfoAdapter;
import app.model.Field;
import app.model.LabeledValue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ConfirmClickListener implements View.OnClickListener {
    public final MultiSelectDialog dialog;
    public final MultiSelectAdapter adapter;
    /**
     * Expected to be a CustomerInfoAdapter; onClick casts it outside the try, so another type
     * throws a ClassCastException.
     */
    public final MultiSelectDialog.SelectionCallback callback;

    @Override
    public final void onClick(final View v) {
        // An empty selection saves nothing and leaves the field's stored values as they were.
        if (dialog.selectedItems.size() == 0) {
            MultiSelectDialog.spinner.setText("");
            dialog.recyclerView.setAdapter(adapter);
        }
        else {
            // This is the dialog's list object itself, not a copy, and it is stored on the field
            // below.
            final List<String> selectedItems = dialog.selectedItems;
            final CustomerInfoAdapter customerInfoAdapter = (CustomerInfoAdapter) callback;
            final Boolean shouldNotify = Boolean.valueOf(false);
            final List<LabeledValue> finalValues = new ArrayList<LabeledValue>();
            int j = 0;

            int i = 0;

            // Collect the options of the selected field whose value was picked
            while(i<selectedItems.size()) {
                    // Example: options [Red/r, Blue/b] with picks [b] give finalValues [Blue=b]. A
                    // pick that matches no option adds nothing, and a pick that matches two
                    // options adds both.
                    final String selectedValue = selectedItems.get(i);
                    if(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.size()!=0) {
                        for (j = 0; j < customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.size(); j++) {

                            if (selectedValue.equals(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.get(j).value)) {
                                finalValues.add(new LabeledValue(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.get(j).name, customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.get(j).value));
                            }
                        }
                    }
                i++;
            }
            // The field referenced by the first option is marked selected only if something was picked
            if(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.size()!=0) {
                if (selectedItems.size() > 0) {
                    // The first option's order value is used as an index into items, so it must
                    // lie within that list. shouldNotify is a non-null false, so this path sets
                    // isSelected to true.
                    Field selectedField = customerInfoAdapter.items.get(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.get(0).order);
                    Boolean isChecked = shouldNotify;
                    if (isChecked == null) {
                        selectedField.isSelected = shouldNotify;
                    } else {
                        selectedField.isSelected = true;
                    }
                } else {
                    Field selectedField = customerInfoAdapter.items.get(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.get(0).order);
                    Boolean isChecked2 = shouldNotify;
                    if (isChecked2 == null) {
                        selectedField.isSelected = shouldNotify;
                    } else {
                        selectedField.isSelected = false;
                    }
                }
            }

            // Options that share a name overwrite each other in the object, keeping the last
            // value.
            JSONObject innerJsonObject = new JSONObject();
            try {
                for (int l = 0; l < finalValues.size(); l++) {
                    innerJsonObject.put(finalValues.get(l).name, finalValues.get(l).value);
                }
                // Round-trips through a string to turn the org.json object into a Gson
                // JsonElement. The result is left on lastElement even for a field without options.
                customerInfoAdapter.lastElement = new Gson().fromJson(innerJsonObject.toString(), JsonElement.class);
                if(customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).options.size()!=0) {
                    customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).jsonValue = customerInfoAdapter.lastElement;
                    customerInfoAdapter.items.get(customerInfoAdapter.selectedIndex).selectedValues = selectedItems;

                    customerInfoAdapter.saveCustomerInfo();
                }
            } catch (final Exception ignored) {

            }


        }
        // Also reached after the swallowed catch, so a failed save is silent and the dialog still
        // closes.
        MultiSelectDialog.dialog.dismiss();
    }

    public ConfirmClickListener(final MultiSelectDialog dialog, final MultiSelectAdapter adapter, final MultiSelectDialog.SelectionCallback callback) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.callback = callback;
    }
}
