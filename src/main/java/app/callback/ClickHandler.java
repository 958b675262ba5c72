package app.callback;

import android.app.Activity;

/**
 * The back action of a screen.
 */
public interface ClickHandler {

    /** An activity closes itself. */
    default void handleClick() {
        if (this instanceof Activity) {
            ((Activity) this).finish();
        }
    }
}
