package app.ui.multiselect;

import android.widget.CompoundButton;

import java.util.List;

public final class MultiSelectCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final  MultiSelectAdapter adapter;
    public final  int position;

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final MultiSelectAdapter adapter = this.adapter;
        final int position = this.position;
        if (isChecked) {
            adapter.selectedItems.add(adapter.items.get(position));
            final List<String> selectedItems = adapter.selectedItems;
            ((MultiSelectDialog) adapter.listener).updateSelection(selectedItems);
        } else {
            adapter.selectedItems.remove(adapter.items.get(position));
            final List<String> selectedItems2 = adapter.selectedItems;
            ((MultiSelectDialog) adapter.listener).updateSelection(selectedItems2);
        }
    }

    public MultiSelectCheckListener(final MultiSelectAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

}
