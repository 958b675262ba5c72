/*
 * Reports a single-choice spinner's row index on touch release, so
 * CustomerInfoAdapter.onItemSelected accepts the selection that follows from that spinner.
 */
package app.customerinfo;

import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class SpinnerTouchListener implements View.OnTouchListener {
    public final CustomerInfoAdapter adapter;
    public final int position;

    @Override
    public final boolean onTouch(View v , MotionEvent event) {
        Objects.requireNonNull(adapter);
        // Remember which row was touched so the following item selection is applied to it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adapter.selectionListener.onIndex(position);
        }
        // Returning false lets the spinner handle the touch itself and open its list.
        return false;
    }

    public SpinnerTouchListener(CustomerInfoAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
}
