/*
 * Binds dashboard metric pairs into a RecyclerView: each row shows the pair's first value as the
 * label and its second value as the figure, each in its own font from the app's assets, with an
 * icon picked from the label text. A switch maps the label to a small index, and an if-chain then
 * turns that index into a drawable.
 */
package app.customerinfo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsarel.cyrador.R;

import app.model.TextPair;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ArrayList<TextPair> items;

    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        public TextView keyText;
        public ImageView iconView;
        public TextView valueText;

        public DashboardViewHolder(View view){
            super(view);
            keyText =  view.findViewById(R.id.item_key_text);
            valueText =  view.findViewById(R.id.item_value_text);
            iconView = view.findViewById(R.id.item_icon);
        }
    }

    public DashboardAdapter(Activity activity, ArrayList<TextPair> arrayList){
        this.activity = activity;
        this.items = arrayList;

    }
    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i){
        DashboardViewHolder dashboardViewHolder = (DashboardViewHolder) holder;
        TextPair textPair =  items.get(i);
        dashboardViewHolder.keyText.setText(textPair.firstValue);
        dashboardViewHolder.valueText.setText(textPair.secondValue);
        dashboardViewHolder.valueText.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "Poppins_Medium.otf"));
        dashboardViewHolder.keyText.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), "Poppins_Regular.otf"));
        // Character.MAX_VALUE means no label matched.
        char labelIndex = Character.MAX_VALUE;
        // firstValue must not be null, since a switch on a String throws on null.
        switch (textPair.firstValue) {
            case "Missed Calls":
                labelIndex = 0;
                break;
            case "Average Handle Time":
                labelIndex = 1;
                break;
            case "Total Calls":
                labelIndex = 2;
                break;
            case "Logged In Hours":
                labelIndex = 3;
                break;
            case "Occupancy Percentage":
                labelIndex = 4;
                break;
            default:
                break;
        }
        // Missed Calls and Total Calls share one icon. An unknown label keeps Character.MAX_VALUE,
        // fails every test including != 4, and gets the headphone icon; only Occupancy Percentage
        // (4) reaches the last branch.
        if (labelIndex == 0) {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_miss_call);
        } else if (labelIndex == 1) {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_avarage_handle_time);
        } else if (labelIndex == 2) {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_miss_call);
        } else if (labelIndex == 3) {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_watch);
        } else if (labelIndex != 4) {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_blue_headphone);
        } else {
            dashboardViewHolder.iconView.setImageResource(R.drawable.ic_handle);
        }


    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout; the holder finds the two texts and the icon once.
        return new DashboardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_recycleview_item, viewGroup, false));
    }

}
