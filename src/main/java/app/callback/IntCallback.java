/*
 * Callback contract that passes a single int index to onIndex.
 */
package app.callback;

public interface IntCallback {
    void onIndex(int index);
}
