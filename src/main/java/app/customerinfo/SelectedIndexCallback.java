/*
 * Writes a reported row index into the adapter's selectedIndex, which onItemSelected compares with
 * each spinner's tag.
 */
package app.customerinfo;

import app.callback.IntCallback;

public final class SelectedIndexCallback implements IntCallback {
    public final CustomerInfoAdapter adapter;

    @Override
    public final void onIndex(int index) {
        this.adapter.selectedIndex = index;
    }
    public SelectedIndexCallback(CustomerInfoAdapter adapter){
        this.adapter = adapter;
    }
}
