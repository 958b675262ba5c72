/*
 * Reports a multi-select row's index through the adapter's selectionListener when a touch on it is
 * released.
 */
package app.customerinfo;

import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class MultiSpinnerTouchListener implements View.OnTouchListener {
    public final CustomerInfoAdapter adapter;
    public final int position;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Objects.requireNonNull(adapter);
        // Remember which row was touched so the following selection is applied to it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adapter.selectionListener.onIndex(position);
        }
        // Returning false leaves the event to the view, so its click listener still opens the
        // selection dialog.
        return false;
    }

    public MultiSpinnerTouchListener(CustomerInfoAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
}
