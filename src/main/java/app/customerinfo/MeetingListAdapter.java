/*
 * Turns a list of InteractionEndPoint meetings into two-line rows of the platform's
 * simple_list_item_2 layout. MeetingViewHolder keeps the row's two text views, onBindViewHolder
 * fills them and wires the tap, and getItemCount follows the list's size. The list is the caller's
 * own object, not a copy, so the caller must notify the adapter after changing it.
 */
package app.customerinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ObjectCallback;
import app.model.InteractionEndPoint;
import app.prefs.CommonUtils;

import java.util.ArrayList;

/**
 * Rows of the chosen day's meetings: the name, then the start and end times and the product. A tap
 * hands the row's meeting to the click callback.
 */
public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.MeetingViewHolder> {
    public Activity activity;
    public ArrayList<InteractionEndPoint> items;
    public ObjectCallback clickListener;

    public static class MeetingViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView detailText;

        public MeetingViewHolder(View view) {
            super(view);
            nameText = view.findViewById(android.R.id.text1);
            detailText = view.findViewById(android.R.id.text2);
        }
    }

    public MeetingListAdapter(Activity activity, ArrayList<InteractionEndPoint> arrayList, ObjectCallback clickListener) {
        this.activity = activity;
        this.items = arrayList;
        this.clickListener = clickListener;
    }

    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new MeetingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MeetingViewHolder holder, int i) {
        InteractionEndPoint meeting = this.items.get(i);
        CommonUtils commonUtils = CommonUtils.getInstance();
        holder.nameText.setText(meeting.getName());
        // Each end goes through getTimeFormat12: "10:30" shows as "10:30 AM", null as "" and
        // unreadable text as written.
        String detail = commonUtils.getTimeFormat12(meeting.getFromDate()) + " - " + commonUtils.getTimeFormat12(meeting.getToDate());
        if (meeting.getProductName() != null) {
            detail = detail + " | " + meeting.getProductName();
        }
        holder.detailText.setText(detail);
        // Set on every bind, so a recycled row reports the meeting it now shows.
        holder.itemView.setOnClickListener(view -> this.clickListener.onResult(meeting));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
