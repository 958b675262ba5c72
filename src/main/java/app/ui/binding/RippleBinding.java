package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalsarel.cyrador.utils.RippleEffect;

/**
 * Pairs the root layout with its RippleEffect view.
 */
public final class RippleBinding
{
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RippleEffect ripple;

    public RippleBinding(@NonNull ConstraintLayout rootView, @NonNull RippleEffect rippleView)
    {
        this.root = rootView;
        this.ripple = rippleView;
    }
}
