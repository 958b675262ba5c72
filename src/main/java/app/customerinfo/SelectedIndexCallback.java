package app.customerinfo;

import app.callback.IntCallback;

/**
 * Stores the touched row so onItemSelected applies the choice to that row.
 */
public final class SelectedIndexCallback implements IntCallback {
    public final CustomerInfoAdapter adapter;

    @Override
    public final void onIndex(int i) {
        this.adapter.selectedIndex = i;
    }
    public SelectedIndexCallback(CustomerInfoAdapter customerinfoadapter){
        this.adapter = customerinfoadapter;
    }
}
