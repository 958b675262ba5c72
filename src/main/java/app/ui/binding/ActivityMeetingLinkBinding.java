/*
 * Binds activity_meeting_link by id lookup. inflate builds the layout with no parent and passes
 * its root to bind, and bind hands that view to the private constructor. The constructor resolves
 * every field through required, in declaration order. If a lookup fails, an exception escapes the
 * constructor, so a binding exists only when all twenty-five views were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;
import com.zalsarel.cyrador.R;

/**
 * Typed views of activity_meeting_link; each field has the id of its name. A missing view throws
 * NullPointerException naming its id.
 */
public final class ActivityMeetingLinkBinding
{
    /**
     * Whatever view bind received. After inflate it is the top of activity_meeting_link, not yet
     * attached to any parent, so the caller must attach it, for example with setContentView.
     */
    @NonNull
    public final View root;
    @NonNull
    public final EditText mNameText;
    @NonNull
    public final EditText mAgendaText;
    @NonNull
    public final AppCompatSpinner mProductSpinnerList;
    @NonNull
    public final ImageView mValidToCal;
    @NonNull
    public final ImageView mValidFromCal;
    @NonNull
    public final TextView mProduct;
    @NonNull
    public final TextView mValidFrom;
    @NonNull
    public final TextView mValidTo;
    @NonNull
    public final TextView mName;
    @NonNull
    public final TextView mAgenda;
    @NonNull
    public final TextView mInviteEmailText;
    @NonNull
    public final TextView mInvitePhoneText;
    @NonNull
    public final EditText mLink;
    @NonNull
    public final TextView mMeetingTag;
    @NonNull
    public final RelativeLayout mMeetingBack;
    @NonNull
    public final RelativeLayout mInviteEmail;
    @NonNull
    public final RelativeLayout mInvitePhone;
    @NonNull
    public final RelativeLayout mCopyLink;
    @NonNull
    public final TextInputEditText editTextPhone;
    @NonNull
    public final TextInputEditText editTextEmail;
    @NonNull
    public final TextView mValidFromText;
    @NonNull
    public final TextView mValidToText;
    @NonNull
    public final RelativeLayout mValidFromClick;
    @NonNull
    public final RelativeLayout mValidToClick;
    @NonNull
    public final Button mMeetingUpdate;

    /**
     * Private, so instances come only from bind or inflate. The lookups run top to bottom and the
     * first absent id throws, so later ids are never checked in that call.
     */
    private ActivityMeetingLinkBinding(@NonNull View rootView)
    {
        this.root = rootView;
        this.mNameText = required(rootView, R.id.mNameText);
        this.mAgendaText = required(rootView, R.id.mAgendaText);
        this.mProductSpinnerList = required(rootView, R.id.mProductSpinnerList);
        this.mValidToCal = required(rootView, R.id.mValidToCal);
        this.mValidFromCal = required(rootView, R.id.mValidFromCal);
        this.mProduct = required(rootView, R.id.mProduct);
        this.mValidFrom = required(rootView, R.id.mValidFrom);
        this.mValidTo = required(rootView, R.id.mValidTo);
        this.mName = required(rootView, R.id.mName);
        this.mAgenda = required(rootView, R.id.mAgenda);
        this.mInviteEmailText = required(rootView, R.id.mInviteEmailText);
        this.mInvitePhoneText = required(rootView, R.id.mInvitePhoneText);
        this.mLink = required(rootView, R.id.mLink);
        this.mMeetingTag = required(rootView, R.id.mMeetingTag);
        this.mMeetingBack = required(rootView, R.id.mMeetingBack);
        this.mInviteEmail = required(rootView, R.id.mInviteEmail);
        this.mInvitePhone = required(rootView, R.id.mInvitePhone);
        this.mCopyLink = required(rootView, R.id.mCopyLink);
        this.editTextPhone = required(rootView, R.id.editTextPhone);
        this.editTextEmail = required(rootView, R.id.editTextEmail);
        this.mValidFromText = required(rootView, R.id.mValidFromText);
        this.mValidToText = required(rootView, R.id.mValidToText);
        this.mValidFromClick = required(rootView, R.id.mValidFromClick);
        this.mValidToClick = required(rootView, R.id.mValidToClick);
        this.mMeetingUpdate = required(rootView, R.id.mMeetingUpdate);
    }

    @NonNull
    public static ActivityMeetingLinkBinding inflate(@NonNull LayoutInflater inflater)
    {
        // With a null parent and attachToRoot false, the layout is inflated on its own. Layout
        // attributes on its root that need a parent are not turned into layout params here.
        return bind(inflater.inflate(R.layout.activity_meeting_link, null, false));
    }

    @NonNull
    public static ActivityMeetingLinkBinding bind(@NonNull View view)
    {
        // No check is made on the view itself. Each lookup searches the view and its descendants,
        // so any view containing all the ids will bind.
        return new ActivityMeetingLinkBinding(view);
    }

    @NonNull
    private static <T extends View> T required(@NonNull View rootView, int id)
    {
        T view = rootView.findViewById(id);
        if (view == null)
        {
            // getResourceName returns the full "package:type/entry" name. For an id unknown to the
            // resources it throws Resources.NotFoundException instead of the NullPointerException
            // below.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }
}
