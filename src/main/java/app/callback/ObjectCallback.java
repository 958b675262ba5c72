/*
 * Callback contract that passes one result, typed as a plain Object, to onResult.
 */
package app.callback;

public interface ObjectCallback {
    void onResult(Object res);
}
