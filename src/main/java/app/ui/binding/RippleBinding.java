/*
 * Binds the splash layout to its RippleBackground. bind finds the ripple view by id and throws
 * NullPointerException naming ripple_effect when it is absent.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalsarel.cyrador.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Pairs the root layout with its RippleBackground view.
 */
public final class RippleBinding
{
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RippleBackground rippleEffect;

    public RippleBinding(@NonNull ConstraintLayout rootView, @NonNull RippleBackground rippleView)
    {
        this.root = rootView;
        this.rippleEffect = rippleView;
    }

    /**
     * The view must be the ConstraintLayout root of activity_splash_screen, holding ripple_effect.
     */
    @NonNull
    public static RippleBinding bind(@NonNull View view)
    {
        RippleBackground rippleView = view.findViewById(R.id.ripple_effect);
        if (rippleView != null)
        {
            // The cast runs only after the lookup succeeds. A missing ripple throws
            // NullPointerException whatever the root type is, while a non-ConstraintLayout root
            // that holds the ripple throws ClassCastException.
            return new RippleBinding((ConstraintLayout) view, rippleView);
        }
        String resourceName = view.getResources().getResourceName(R.id.ripple_effect);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
