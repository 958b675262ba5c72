/*
 * Typed holder for the week screen's navigation arrows, legend, day list, calendar view and title.
 * The caller passes views it has already found, and there is no bind method, so nothing is looked
 * up or null-checked here.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kizitonwose.calendar.view.CalendarView;

public final class WeekBinding
{
    @NonNull
    public final ImageView prevButton;
    @NonNull
    public final ImageView nextButton;
    @NonNull
    public final LegendRowBinding legend;
    @NonNull
    public final RecyclerView dayList;
    @NonNull
    public final CalendarView calendar;
    @NonNull
    public final TextView title;

    public WeekBinding(@NonNull LinearLayout rootView, @NonNull ImageView prevImageView,
                       @NonNull ImageView nextImageView, @NonNull LegendRowBinding legendRowView,
                       @NonNull RecyclerView dayRecyclerView, @NonNull CalendarView calendarView,
                       @NonNull TextView titleTextView)
    {
        this.prevButton = prevImageView;
        this.nextButton = nextImageView;
        // A nested LegendRowBinding, which keeps only its parent LinearLayout, so legend.root is
        // the way to its views.
        this.legend = legendRowView;
        this.dayList = dayRecyclerView;
        this.calendar = calendarView;
        this.title = titleTextView;
    }
}
