/*
 * Opens the multi-select popup when the spinner is tapped, building fresh state on every click. It
 * sets the static spinner and dialog on MultiSelectDialog before wiring the OK and Cancel
 * listeners, because both listeners read those statics. It then fills a vertical list with a new
 * MultiSelectAdapter whose listener is the new dialog state. Because each open creates a new
 * adapter, its selection list starts empty.
 */
package app.ui.multiselect;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.multispiner.MultiSpinner;

import java.util.List;

public final class OpenDialogClickListener implements View.OnClickListener {
    public final MultiSpinner spinner;
    public final Context context;
    public final MultiSpinner anchorSpinner;
    /**
     * Not copied; the adapter and the dialog state share this list.
     */
    public final List items;
    public final MultiSelectDialog.SelectionCallback callback;

    @Override
    public final void onClick(final View view) {
        final MultiSelectDialog multiSelectDialog = new MultiSelectDialog(context);
        // The spinner keeps the new state object, while the selected text goes to anchorSpinner;
        // the two may be different views.
        spinner.multiSelectDialog = multiSelectDialog;
        MultiSelectDialog.spinner = anchorSpinner;
        MultiSelectDialog.dialog= new Dialog(context);
        MultiSelectDialog.dialog.setContentView(R.layout.layout_dialog_multi_selection);
        final Window window = MultiSelectDialog.dialog.getWindow();
        Log.d("MultiSpinnerSizeD", String.valueOf(items.size()));
            multiSelectDialog.items = items;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        // Not cancelable, so Back presses and outside taps do not close it; only the OK and Cancel
        // handlers dismiss it.
        MultiSelectDialog.dialog.setCancelable(false);
        multiSelectDialog.recyclerView = MultiSelectDialog.dialog.findViewById(R.id.recyclerMultiSelection);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        multiSelectDialog.recyclerView.setHasFixedSize(false);
        multiSelectDialog.recyclerView.setLayoutManager(layoutManager);
        final MultiSelectAdapter multiSelectAdapter = new MultiSelectAdapter(false, items);
        // Routes checkbox changes to this dialog's updateSelection, which works because the check
        // listener casts the listener to MultiSelectDialog.
        multiSelectAdapter.listener = multiSelectDialog;
        multiSelectDialog.recyclerView.setAdapter(multiSelectAdapter);
        // Notifies the adapter's observers that the data changed
        multiSelectAdapter.notifyDataSetChanged();
        Log.d("MultiListSizeDialog:", String.valueOf(items.size()));
        // These views are looked up in the dialog's content, so this must run after
        // setContentView; a missing id makes the listener calls below throw.
        final TextView tvCancel = MultiSelectDialog.dialog.findViewById(R.id.tvCancelMultiSelection);
        final TextView tvOk = MultiSelectDialog.dialog.findViewById(R.id.tvOK);
        tvCancel.setOnClickListener(new CancelClickListener(multiSelectDialog, multiSelectAdapter));
        tvOk.setOnClickListener(new ConfirmClickListener(multiSelectDialog, multiSelectAdapter, callback));
        MultiSelectDialog.dialog.show();
    }

    public OpenDialogClickListener(final MultiSpinner spinner, final Context context, final MultiSpinner anchorSpinner, final List items, final MultiSelectDialog.SelectionCallback callback) {
        this.spinner = spinner;
        this.context = context;
        this.anchorSpinner = anchorSpinner;
        this.items = items;
        this.callback = callback;
    }
}
