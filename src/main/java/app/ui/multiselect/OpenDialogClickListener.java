package app.ui.multiselect;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.multispiner.MultiSpinner;

import java.util.List;

public final class OpenDialogClickListener implements View.OnClickListener {
    public final MultiSpinner spinner;
    public final Context context;
    public final MultiSpinner anchorSpinner;
    public final List items;
    public final MultiSelectDialog.SelectionCallback callback;

    @Override
    public final void onClick(final View it) {
        final MultiSpinner spinner = this.spinner;
        final Context context = this.context;
        final MultiSpinner anchorSpinner = this.anchorSpinner;
        final List items = this.items;
        final MultiSelectDialog.SelectionCallback callback = this.callback;
        final MultiSelectDialog listener = new MultiSelectDialog(context);
        spinner.listener = listener;
        MultiSelectDialog.spinner = anchorSpinner;
        MultiSelectDialog.dialog= new Dialog(context);
        MultiSelectDialog.dialog.setContentView(R.layout.layout_dialog_multi_selection);
        final Window window = MultiSelectDialog.dialog.getWindow();
        Log.d("MultiSpinnerSizeD", String.valueOf(items.size()));
            listener.items = items;
        if (window != null) {
            window.setLayout(-1, -2);
        }
        if (window != null) {
            window.setGravity(17);
        }
        MultiSelectDialog.dialog.setCancelable(false);
        listener.recyclerView = (RecyclerView) MultiSelectDialog.dialog.findViewById(R.id.recyclerMultiSelection);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listener.recyclerView.setHasFixedSize(false);
        listener.recyclerView.setLayoutManager(layoutManager);
        final MultiSelectAdapter multiSelectAdapter = new MultiSelectAdapter(false, items);
        final SelectionListener myListener = listener;
        multiSelectAdapter.listener = myListener;
        listener.recyclerView.setAdapter(multiSelectAdapter);
        // Notifies the adapter's observers that the data changed
        multiSelectAdapter.notifyDataSetChanged();
        Log.d("MultiListSizeDialog:", String.valueOf(items.size()));
        final TextView tvCancel = (TextView) MultiSelectDialog.dialog.findViewById(R.id.tvCancelMultiSelection);
        final TextView tvOk = (TextView) MultiSelectDialog.dialog.findViewById(R.id.tvOK);
        tvCancel.setOnClickListener(new CancelClickListener(listener, multiSelectAdapter));
        tvOk.setOnClickListener(new ConfirmClickListener(listener, multiSelectAdapter, callback));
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
