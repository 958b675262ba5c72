/*
 * Typed holder for a calendar day header. bind finds the date text and the meeting schedule view
 * inside a RelativeLayout, and throws NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalsarel.cyrador.R;

public final class CalendarHeaderBinding
{
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final View meetingView;

    public CalendarHeaderBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout dateContainer,
                                 @NonNull TextView dateTextView, @NonNull View meetingScheduleView)
    {
        // bind passes the same layout as rootView and dateContainer, so root is the view given to
        // bind.
        this.root = dateContainer;
        this.dateText = dateTextView;
        this.meetingView = meetingScheduleView;
    }

    @NonNull
    public static CalendarHeaderBinding bind (@NonNull View view)
    {
        // viewId always holds the id being looked up, so the exception names the missing view.
        // Example: if the date text is found but the meeting view is not, the message names
        // mMeetingScheduleView.
        int viewId = R.id.exFiveDayText;
        // The cast comes before any lookup, so a root that is not a RelativeLayout throws
        // ClassCastException even when both children exist.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        TextView dateTextView = view.findViewById(R.id.exFiveDayText);
        if (dateTextView != null)
        {
            viewId = R.id.mMeetingScheduleView;
            View meetingScheduleView = view.findViewById(R.id.mMeetingScheduleView);
            if (meetingScheduleView != null)
            {
                return new CalendarHeaderBinding(relativeLayout, relativeLayout, dateTextView,
                        meetingScheduleView);
            }
        }

        String resourceName = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
