package app.call.ui;

import android.app.AlertDialog;
import android.view.View;

import com.zalsarel.cyrador.activity.LoginActivity;

public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;
    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog = this.dialog;
        int i = LoginActivity.DEFAULT_INDEX;
        alertDialog.dismiss();
    }
    public DismissDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }
}
