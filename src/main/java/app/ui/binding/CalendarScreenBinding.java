/*
 * Plain holder of typed references into the calendar screen, filled by a caller that has already
 * found each view. There is no bind method, so nothing is looked up or null-checked here. The
 * legend is a nested LegendBinding, so its views are reached through legend and not directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendar.view.CalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class CalendarScreenBinding
{
    @NonNull
    public final TextView monthText;
    @NonNull
    public final TextView yearText;
    @NonNull
    public final LegendBinding legend;
    @NonNull
    public final CalendarView calendar;
    @NonNull
    public final ImageView menuIcon;
    @NonNull
    public final FloatingActionButton addButton;
    @NonNull
    public final RelativeLayout emptyContainer;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final RecyclerView eventList;
    @NonNull
    public final RelativeLayout bottomContainer;
    @NonNull
    public final LinearLayout footer;

    public CalendarScreenBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBarView,
                                 @NonNull TextView monthTextView, @NonNull TextView yearTextView,
                                 @NonNull LegendBinding legendView, @NonNull CalendarView calendarView,
                                 @NonNull View footerContainer, @NonNull ImageView menuIconView,
                                 @NonNull AppCompatSpinner openMonthView, @NonNull FloatingActionButton addButton,
                                 @NonNull RelativeLayout noEventsContainer, @NonNull TextView eventsTextView,
                                 @NonNull RecyclerView eventsList, @NonNull RelativeLayout bottomContainerView,
                                 @NonNull LinearLayout footerView)
    {
        this.monthText = monthTextView;
        this.yearText = yearTextView;
        this.legend = legendView;
        this.calendar = calendarView;
        this.menuIcon = menuIconView;
        this.addButton = addButton;
        // The no-events container and its TextView become emptyContainer and emptyText. The
        // RecyclerView passed as eventsList becomes eventList.
        this.emptyContainer = noEventsContainer;
        this.emptyText = eventsTextView;
        this.eventList = eventsList;
        this.bottomContainer = bottomContainerView;
        this.footer = footerView;
    }
}
