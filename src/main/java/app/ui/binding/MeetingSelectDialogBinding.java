/*
 * Holds the views of meeting_select_dialog as the caller supplies them. It does no lookup of its
 * own, so it never checks whether the views belong to one layout. Every field is final and set
 * once in the constructor.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Typed views of meeting_select_dialog, built by MeetingSelectDialogFragment, which passes the
 * LinearLayout root twice. The two heading texts are accepted but not kept.
 */
public final class MeetingSelectDialogBinding
{
    /**
     * Taken from the last constructor parameter, rootLayout, and not from the first.
     */
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final TextView mAgenda;
    @NonNull
    public final RelativeLayout mClose;
    @NonNull
    public final RelativeLayout mCopyLink;
    @NonNull
    public final ImageView mDeleteMeeting;
    @NonNull
    public final ImageView mEditMeeting;
    @NonNull
    public final TextView mEndDate;
    @NonNull
    public final TextView mLink;
    @NonNull
    public final LinearLayout mMeetingParent;
    @NonNull
    public final TextView mName;
    @NonNull
    public final TextView mProduct;
    @NonNull
    public final TextView mStartDate;

    /**
     * The first parameter is never stored. When the two layout arguments differ, root is
     * rootLayout, which can confuse a caller who expects rootView.
     */
    public MeetingSelectDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView mAgenda,
                                      @NonNull RelativeLayout mClose, @NonNull RelativeLayout mCopyLink,
                                      @NonNull ImageView mDeleteMeeting, @NonNull ImageView mEditMeeting,
                                      @NonNull TextView mEndDate, @NonNull TextView mLink,
                                      @NonNull LinearLayout mMeetingParent, @NonNull TextView mName,
                                      @NonNull TextView mProduct, @NonNull TextView mStartDate,
                                      @NonNull TextView mStartDateHeading, @NonNull TextView mToDateHeading,
                                      @NonNull LinearLayout rootLayout)
    {
        // If the two root arguments ever diverge, this is the line that decides which one callers
        // see as root.
        this.root = rootLayout;
        this.mAgenda = mAgenda;
        this.mClose = mClose;
        this.mCopyLink = mCopyLink;
        this.mDeleteMeeting = mDeleteMeeting;
        this.mEditMeeting = mEditMeeting;
        this.mEndDate = mEndDate;
        this.mLink = mLink;
        this.mMeetingParent = mMeetingParent;
        this.mName = mName;
        this.mProduct = mProduct;
        this.mStartDate = mStartDate;
    }
}
