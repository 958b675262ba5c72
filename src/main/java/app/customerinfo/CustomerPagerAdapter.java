package app.customerinfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.calendar.meeting.MonthCalendarFragment;
import app.callback.ClickHandler;
import app.model.InteractionEndPoint;

import java.util.ArrayList;

/**
 * The page count is fixed at construction.
 */
public class CustomerPagerAdapter extends FragmentStatePagerAdapter {
    public int pageCount;
    public ClickHandler pageListener;
    public ArrayList<InteractionEndPoint> interactionList;

    /**
     * The count, the meetings shown by the pages, and the listener are kept.
     */
    public CustomerPagerAdapter(FragmentManager fragmentManager, int pageCount, ArrayList<InteractionEndPoint> interactionList, ClickHandler pageChangeListener) {
        super(fragmentManager);
        this.interactionList = interactionList;
        this.pageCount = pageCount;
        this.pageListener = pageChangeListener;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * Every page is the month calendar (the screen has one tab), showing these meetings.
     */
    @Override
    public Fragment getItem(int position) {
        MonthCalendarFragment fragment = new MonthCalendarFragment();
        fragment.setInteractionListCopy(this.interactionList);
        return fragment;
    }
}
