/*
 * Checkbox handler for one adapter row. Checking adds that row's string to the adapter's
 * selectedItems and unchecking removes it; either way the whole list is then sent to the dialog.
 */
package app.ui.multiselect;

import android.widget.CompoundButton;

public final class MultiSelectCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final  MultiSelectAdapter adapter;
    public final  int position;

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            adapter.selectedItems.add(adapter.items.get(position));
            ((MultiSelectDialog) adapter.listener).updateSelection(adapter.selectedItems);
        } else {
            // remove(Object) drops only the first equal string: with items [A,B,A], checking rows
            // 0 and 2 gives [A,A], and unchecking row 2 leaves [A].
            adapter.selectedItems.remove(adapter.items.get(position));
            ((MultiSelectDialog) adapter.listener).updateSelection(adapter.selectedItems);
        }
    }

    public MultiSelectCheckListener(final MultiSelectAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

}
