/*
 * Cancel button handler for the multi-select popup. It clears the anchor spinner's text,
 * reattaches the adapter to the list and dismisses the shared static dialog.
 */
package app.ui.multiselect;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final MultiSelectDialog dialog;
    public final MultiSelectAdapter adapter;

    @Override
    public final void onClick(final View v) {
        MultiSelectDialog.spinner.setText("");
        dialog.recyclerView.setAdapter(adapter);
        MultiSelectDialog.dialog.dismiss();
    }

    public CancelClickListener(final MultiSelectDialog dialog, final MultiSelectAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }
}
