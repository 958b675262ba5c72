/*
 * Holds the state of one multi-select popup and renders the picked values into the anchor spinner
 * as comma-separated text. The visible popup and the spinner are static, so only one popup is
 * tracked at a time. The open handler replaces them, and the confirm and cancel listeners read
 * them from here.
 */
package app.ui.multiselect;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsarel.cyrador.multispiner.MultiSpinner;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog extends Dialog implements SelectionListener {
    public List<String> selectedItems;
    public List<String> items;
    public RecyclerView recyclerView;
    public static MultiSpinner spinner;
    public static Dialog dialog;

    /**
     * Marker type for the callback passed to the confirm handler, which casts it to
     * CustomerInfoAdapter.
     */
    public interface SelectionCallback {

    }

    public MultiSelectDialog(Context context) {
        super(context);
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Keeps the caller's list rather than a copy, so the remove below also changes the adapter's
     * list, and it removes only the first empty string. Example: [A, B] shows A,B, and an empty
     * list clears the text.
     */
    public void updateSelection(List<String> selectedItems) {
        this.selectedItems = selectedItems;
        this.selectedItems.remove("");

            if (spinner != null) {
                // Show the selected values as a comma separated list
                StringBuilder temp = new StringBuilder();
                if (this.selectedItems.size() != 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {

                        if(i+1 != selectedItems.size()) {
                            temp.append(selectedItems.get(i));
                            temp.append(",");
                        }else{
                            temp.append(selectedItems.get(i));
                        }


                    }

                    if (selectedItems.size() != 0) {
                        spinner.setText(temp.toString());
                    }

                } else {
                    // Nothing is selected any more: clear the shown values
                    spinner.setText("");
                }
            }



    }

}
