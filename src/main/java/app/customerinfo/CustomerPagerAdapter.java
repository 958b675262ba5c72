package app.customerinfo;

import e.l.c.c0;
import e.l.c.j0;

import app.callback.ClickHandler;
import app.model.InteractionEndPoint;

import java.util.ArrayList;

/**
 * The page count is fixed at construction.
 */
public class CustomerPagerAdapter extends j0 {
    public int pageCount;
    public ClickHandler pageListener;

    /**
     * Only the count and listener are kept. The endpoint list is not stored.
     */
    public CustomerPagerAdapter(c0 fragmentManager, int i, ArrayList<InteractionEndPoint> arrayList, ClickHandler pageChangeListener) {
        super(fragmentManager);
        new ArrayList();
        this.pageCount = i;
        this.pageListener = pageChangeListener;
    }

    @Override
    public int c() {
        return this.pageCount;
    }
}
