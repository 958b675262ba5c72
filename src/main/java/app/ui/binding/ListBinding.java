/*
 * Typed holder for a titled list with start and end icons, filled by a caller that has already
 * found each view.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ListBinding
{
    @NonNull
    public final TextView title;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final RecyclerView list;

    /**
     * drawableStartImage and drawableEndImage become leftIcon and rightIcon. The RecyclerView
     * passed as contactList becomes list.
     */
    public ListBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
                       @NonNull ImageView drawableStartImage, @NonNull ImageView drawableEndImage,
                       @NonNull RecyclerView contactList)
    {
        this.title = titleText;
        this.leftIcon = drawableStartImage;
        this.rightIcon = drawableEndImage;
        this.list = contactList;
    }
}
