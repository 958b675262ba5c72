package app.handler;

import android.view.View;

/**
 * Clicks on a bound item: a plain click, or an item click with the code the layout gives it
 * (101 closes the screen).
 */
public interface ItemClickHandler extends View.OnClickListener {

    void onItemClick(View view, int code);
}
