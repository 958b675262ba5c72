/*
 * RecyclerView adapter that shows each string of items as a row with a checkbox and an optional
 * image. Binding a row installs a MultiSelectCheckListener for that position. The listener edits
 * selectedItems and reports the whole list to the listener field. The adapter only collects
 * choices; writing them to the form happens on confirm, through the dialog, which holds this same
 * list.
 */
package app.ui.multiselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalsarel.cyrador.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not copied; the caller's list is read on every bind and every count.
     */
    public List<String> items;
    public boolean showImages;
    /**
     * Starts empty for each adapter and holds the checked strings in check order; equal strings
     * can appear more than once.
     */
    public List<String> selectedItems;
    /**
     * Must be a MultiSelectDialog, because the check listener casts it before calling
     * updateSelection.
     */
    public SelectionListener listener;

    public MultiSelectAdapter(final boolean showImages, final List<String> items) {
        this.selectedItems = new ArrayList<String>();
        this.showImages = showImages;
        this.items = items;
    }

    // Number of items
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Binds the item at the given position to its holder
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((MultiSelectAdapter.ViewHolder)holder).checkBox.setTag(position);
        ((MultiSelectAdapter.ViewHolder)holder).imageView.setTag(position);
        ((MultiSelectAdapter.ViewHolder)holder).textView.setTag(position);
        try {
            // A null item leaves the holder's previous text in place, while an exception such as
            // an index past the end hides the text view.
            if (this.items.get(position) != null) {
                ((MultiSelectAdapter.ViewHolder)holder).textView.setText(this.items.get(position));
            }
        } catch (final Exception e) {
            ((MultiSelectAdapter.ViewHolder)holder).textView.setVisibility(View.GONE);
            e.printStackTrace();
        }

        ((MultiSelectAdapter.ViewHolder)holder).checkBox.setOnCheckedChangeListener(new MultiSelectCheckListener(this, position));

    }

    // Creates the holder for one row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_multi_selection, parent, false);
        return new MultiSelectAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CheckBox checkBox;
        public ImageView imageView;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.checkSpinnerItem);
            this.imageView = itemView.findViewById(R.id.ivSpinnerImage);
            this.textView = itemView.findViewById(R.id.tvSpinnerContent);
            // Reads the adapter's flag when the holder is created; OpenDialogClickListener passes
            // false, so images are hidden there.
            if (!MultiSelectAdapter.this.showImages) {
                this.imageView.setVisibility(View.GONE);
            }
        }
    }
}
