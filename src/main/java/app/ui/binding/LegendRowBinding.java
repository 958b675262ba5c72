/*
 * Holder shaped like LegendBinding but with no bind method, so the caller must find the views
 * first. Only legendParent is kept, as root.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class LegendRowBinding
{
    @NonNull
    public final LinearLayout root;

    public LegendRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout legendParent,
                            @NonNull TextView legendText1, @NonNull TextView legendText2,
                            @NonNull TextView legendText3, @NonNull TextView legendText4,
                            @NonNull TextView legendText5, @NonNull TextView legendText6,
                            @NonNull TextView legendText7)
    {
        this.root = legendParent;
    }
}
