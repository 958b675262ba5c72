/*
 * Checks that seven legend text views exist inside a LinearLayout, looking them up in a fixed
 * order. It stops at the first missing one and throws NullPointerException naming that id. Only
 * the layout itself is kept, as root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalsarel.cyrador.R;

public final class LegendBinding
{
    @NonNull
    public final LinearLayout root;

    /**
     * bind passes the same LinearLayout as both rootView and legendParent, so root is the view
     * given to bind.
     */
    public LegendBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout legendParent,
                         @NonNull TextView legendText1, @NonNull TextView legendText2,
                         @NonNull TextView legendText3, @NonNull TextView legendText4,
                         @NonNull TextView legendText5, @NonNull TextView legendText6,
                         @NonNull TextView legendText7)
    {
        this.root = legendParent;
    }

    @NonNull
    public static LegendBinding bind(@NonNull View view)
    {
        // viewId always holds the id about to be looked up, so the exception names the first
        // missing view. Example: with legendText1 to 3 present and legendText4 absent, the message
        // names legendText4, and 5 to 7 are never looked up.
        int viewId = R.id.legendText1;
        // The cast comes before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException even when all seven views exist.
        LinearLayout linearLayout = (LinearLayout) view;
        TextView legendText1 = view.findViewById(R.id.legendText1);

        if (legendText1 != null)
        {
            viewId = R.id.legendText2;
            TextView legendText2 = view.findViewById(R.id.legendText2);

            if (legendText2 != null)
            {
                viewId = R.id.legendText3;
                TextView legendText3 = view.findViewById(R.id.legendText3);

                if (legendText3 != null)
                {
                    viewId = R.id.legendText4;
                    TextView legendText4 = view.findViewById(R.id.legendText4);

                    if (legendText4 != null)
                    {
                        viewId = R.id.legendText5;
                        TextView legendText5 = view.findViewById(R.id.legendText5);

                        if (legendText5 != null)
                        {
                            viewId = R.id.legendText6;
                            TextView legendText6 = view.findViewById(R.id.legendText6);

                            if (legendText6 != null)
                            {
                                viewId = R.id.legendText7;
                                TextView legendText7 = view.findViewById(R.id.legendText7);

                                if (legendText7 != null)
                                {
                                    return new LegendBinding(linearLayout, linearLayout,
                                            legendText1, legendText2, legendText3, legendText4,
                                            legendText5, legendText6, legendText7);
                                }
                            }
                        }
                    }
                }
            }
        }

        String resourceName = view.getResources().getResourceName(viewId);

        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
